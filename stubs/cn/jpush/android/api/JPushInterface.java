// Stand-in for the JPush SDK's JPushInterface: a push server is not rebuilt. It keeps the alias,
// tags and quiet hours the app sets (readable by a test through the static getters) and answers
// alias/tag calls with success on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	private static Context context;
	private static String alias;
	private static Set<String> tags;
	private static int[] silenceTime;
	static BasicPushNotificationBuilder notificationBuilder;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		// Delivery of the stand-in web service's pushes to the app's push receiver (in this
		// process, through context) is added here by a later task.
	}

	/** A null alias or null tags leave the kept value as it was. The answer is always code 0. */
	public static void setAliasAndTags(Context ctx, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		if (alias != null)
			JPushInterface.alias = alias;
		if (tags != null)
			JPushInterface.tags = tags;
		new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
	}

	/** Kept for the notifications of delivered pushes. */
	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	public static void setSilenceTime(Context ctx, int startHour, int startMinute, int endHour, int endMinute) {
		silenceTime = new int[] { startHour, startMinute, endHour, endMinute };
	}

	/** The last quiet hours set: {startHour, startMinute, endHour, endMinute}, or null. */
	public static int[] getSilenceTime() {
		return silenceTime;
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}
}
