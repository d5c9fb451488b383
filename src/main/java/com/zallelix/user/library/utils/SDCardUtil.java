package com.zallelix.user.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's own folder on external storage.
 */
public class SDCardUtil {

	public static boolean isSDCardAvaiable(Context context) {
		return context.getExternalFilesDir(null) != null;
	}

	/** Free space on external storage in MB. */
	public static long getSDFreeSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
	}

	/** The app's external files folder, without a trailing "/"; internal storage when absent. */
	public static String getSDCardPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getPath();
	}
}
