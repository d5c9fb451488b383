package com.zallelix.user;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallelix.standin.StandInService;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.model.UserResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: the stand-in web service, and running the main looper while time passes. */
public final class TestSupport {

	private static StandInService service;
	/**
	 * Counter behind newPhone; it is static like the service, so numbers stay unique for the whole
	 * sandbox while the service's state persists.
	 */
	private static int phones;

	private TestSupport() {
	}

	/**
	 * The stand-in web service, started once per test sandbox; the app's service address points at
	 * it. State carries over between tests, so tests use their own phone numbers and requests.
	 */
	public static synchronized StandInService service() {
		if (service == null) {
			try {
				service = new StandInService();
				// Port 0 lets the system pick a free port. The address goes into a system
				// property, which call() and the push stub read.
				System.setProperty("zallelix.server", "http://127.0.0.1:" + service.start(0));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return service;
	}

	/** Runs the main looper for ms of real and looper time (HTTP replies arrive meanwhile). */
	public static void idle(long ms) {
		// Advances looper time and real time together in 50 ms slices, so replies from network
		// threads can arrive; ms 120 runs three slices, 150 ms.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
	}

	/** Runs the main looper until cond holds, 10 s at most; returns cond's last value. */
	public static boolean until(BooleanSupplier cond) {
		// 200 slices of 50 ms give the 10 s limit; cond is checked before each slice, so a
		// condition already true costs no wait.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
		return cond.getAsBoolean();
	}

	/** A form post (name, value, ...) to the stand-in service; returns its reply (code, message, data). */
	public static JsonObject call(String path, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			// kv alternates name and value; an odd count makes kv[i + 1] throw. Only values are
			// URL-encoded, so names must need no encoding.
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zallelix.server") + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws for an HTTP status of 400 or above, so only such replies never
			// reach the parser.
			return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A form post to the stand-in service that must succeed; returns the reply's data. */
	public static JsonElement post(String path, String... kv) {
		JsonObject reply = call(path, kv);
		// The code field in the reply, not the HTTP status, decides success; the whole reply
		// becomes the failure message.
		org.junit.Assert.assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
		return reply.get("data");
	}

	/** A phone number no test has used yet. */
	public static String newPhone() {
		// The first call gives "13900000001". Past 9999 the number grows longer than 11 digits.
		return String.format("1390000%04d", ++phones);
	}

	/** A new user registered at the stand-in with the SMS code it sent (password 123456): its data. */
	public static JsonObject newUser(String name) {
		String pno = newPhone();
		post("/app/public/sendVC", "pno", pno);
		String code = post("/standin/sms", "pno", pno).getAsString();
		return post("/app/public/reg", "tp", "user", "pno", pno, "pwd", "123456", "vc", code, "name", name, "sex", "0")
				.getAsJsonObject();
	}

	/** Stores user on the device as the sign-in screen does. */
	public static void signIn(JsonObject user) {
		new DbConfig(RuntimeEnvironment.getApplication()).updateUserInfo(new Gson().fromJson(user, UserResponse.class));
	}

	/** A private field's value, for what a screen or stand-in keeps to itself. */
	public static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only in o's own class, not in its superclasses, so the field
			// must be declared there.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag. Later sleeps then return at once, so idle and until stop
			// waiting in real time.
			Thread.currentThread().interrupt();
		}
	}
}
