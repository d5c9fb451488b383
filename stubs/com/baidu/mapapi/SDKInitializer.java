// Stand-in for the Baidu map SDK's SDKInitializer: there is no key check or map engine to start;
// it keeps the application context for the stand-in's own classes (e.g. BitmapDescriptorFactory)
// and names the broadcast actions that MainActivity listens for.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
	public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "network error";

	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** The context given to initialize; used by the stand-in's own classes. */
	public static Context getContext() {
		return context;
	}
}
