/*
 * Reads the app's own versionCode from the package manager and falls back to 0 when the package
 * info cannot be found.
 */
package com.zallelix.user.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class APPUtils {

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
