package com.zallelix.user.library.utils;

import android.util.Base64;

public class BASE64 {

	/** Throws IllegalArgumentException when text is not Base64. */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}

	public static String encode(byte[] data) {
		// NO_WRAP gives one line with no line breaks added.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
