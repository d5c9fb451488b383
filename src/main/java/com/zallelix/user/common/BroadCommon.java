package com.zallelix.user.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zallelix.user.library.constants.BaseConstants;

import java.util.List;

/**
 * The app broadcast: action package name + ".broadcast", int extra "intent" = the code.
 */
public class BroadCommon {

	public static void sendBroadcast(Context context, int what) {
		context.sendBroadcast(newIntent(context, what));
	}

	/** The app broadcast carrying what; callers may add extras. */
	public static Intent newIntent(Context context, int what) {
		// setPackage keeps delivery inside this app, even if another app registers a filter for
		// the same action text.
		return new Intent(context.getPackageName() + BaseConstants.BROADCASE_ADDRESS)
				.setPackage(context.getPackageName())
				.putExtra(BaseConstants.BROADCASE_INTENT, what);
	}

	/** Registers receiver for the app broadcast, not exported to other apps. */
	public static void registerReceiver(Context context, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter(context.getPackageName() + BaseConstants.BROADCASE_ADDRESS);
		// The export flag exists only from TIRAMISU on; older versions take the filter alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/** Whether the top activity of the current task is className. */
	public static boolean isTopActivityForClass(String className, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) asks for the most recent task only. An empty list gives false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return !tasks.isEmpty() && className.equals(tasks.get(0).topActivity.getClassName());
	}
}
