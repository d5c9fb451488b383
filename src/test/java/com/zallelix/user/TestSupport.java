package com.zallelix.user;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallelix.standin.StandInService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the stand-in web service, and running the main looper while time passes. */
public final class TestSupport {

	private static StandInService service;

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
				System.setProperty("zallelix.server", "http://127.0.0.1:" + service.start(0));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return service;
	}

	/** Runs the main looper for ms of real and looper time (HTTP replies arrive meanwhile). */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
	}

	/** Runs the main looper until cond holds, 10 s at most; returns cond's last value. */
	public static boolean until(BooleanSupplier cond) {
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
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zallelix.server") + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A form post to the stand-in service that must succeed; returns the reply's data. */
	public static JsonElement post(String path, String... kv) {
		JsonObject reply = call(path, kv);
		org.junit.Assert.assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
		return reply.get("data");
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
