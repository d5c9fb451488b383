package com.zallelix.user.library.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's folder for downloaded and picked files.
 */
public class FileCache {

	public static File getsdSaveFile(Context context) {
		File dir = new File(SDCardUtil.getSDCardPath(context), "cache");
		// The result of mkdirs is ignored; an existing folder is fine.
		dir.mkdirs();
		return dir;
	}

	/** The last path segment of url. */
	public static String getFileName(String url) {
		// Without a slash the whole url comes back. A trailing slash gives an empty string.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
