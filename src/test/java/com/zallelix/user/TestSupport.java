package com.zallelix.user;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallelix.standin.StandInService;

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

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
