/*
 * Writes log lines tagged with the class's simple name; String.valueOf turns a null message into
 * "null".
 */
package com.zallelix.user.library.utils;

import android.util.Log;

public class LogUtil {

	public static void info(Class<?> cls, String msg) {
		Log.i(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void error(Class<?> cls, String msg) {
		Log.e(cls.getSimpleName(), String.valueOf(msg));
	}
}
