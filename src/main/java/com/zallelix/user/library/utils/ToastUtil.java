/*
 * Shows short toasts from either a string or a string resource id.
 */
package com.zallelix.user.library.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/** A null message shows nothing. */
	public static void show(Context context, String msg) {
		if (msg != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void show(Context context, int resId) {
		// An id that is not a string resource throws Resources.NotFoundException.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
