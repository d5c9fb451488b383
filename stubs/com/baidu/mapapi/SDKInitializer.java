// Stand-in for the Baidu map SDK's SDKInitializer: there is no key check or map engine to start;
// it keeps the application context for the stand-in's own classes (e.g. BitmapDescriptorFactory).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** The context given to initialize; used by the stand-in's own classes. */
	public static Context getContext() {
		return context;
	}
}
