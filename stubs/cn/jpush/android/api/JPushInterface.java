// Stand-in for the JPush SDK's JPushInterface: a push server is not rebuilt. It keeps the alias,
// tags and quiet hours the app sets (readable by a test through the static getters; a start of the
// app begins with none, as a fresh install) and answers alias/tag calls with success on the main
// thread; quiet hours change nothing, as it plays no sound. Once an alias is set, it fetches the pushes the
// stand-in web service (-Dzallelix.server) keeps for that alias every second, and delivers each in
// this process as the SDK would: a notification whose tap broadcasts ACTION_NOTIFICATION_OPENED,
// and the broadcast ACTION_NOTIFICATION_RECEIVED to the app's receiver, with the push's JSON in
// EXTRA_EXTRA.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JPushInterface {
	private static Context context;
	private static String alias;
	private static Set<String> tags;
	private static int[] silenceTime;
	static BasicPushNotificationBuilder notificationBuilder;
	private static Handler handler;
	private static int notificationId;

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final Runnable poll = new Runnable() {
		@Override
		public void run() {
			final String server = System.getProperty("zallelix.server"), who = alias;
			if (server != null && who != null) {
				new Thread(() -> fetch(server, who)).start();
			}
			handler.postDelayed(this, 1000);
		}
	};

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		alias = null;
		tags = null;
		silenceTime = null;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.removeCallbacks(poll);
		handler.postDelayed(poll, 1000);
	}

	/** Takes the service's pushes for the alias and delivers them on the main thread. */
	private static void fetch(String server, String who) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server + "/standin/pushes").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("alias=" + URLEncoder.encode(who, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			String body;
			try (InputStream in = c.getInputStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			final JSONArray pushes = new JSONObject(body).optJSONArray("data");
			for (int i = 0; pushes != null && i < pushes.length(); i++) {
				final JSONObject push = pushes.getJSONObject(i);
				handler.post(() -> deliver(push));
			}
		} catch (Exception e) {
			// no service reachable: nothing to deliver
		}
	}

	private static void deliver(JSONObject push) {
		String alert = push.optString("message");
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
				.putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_EXTRA, push.toString());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("jpush", "push", NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(context, "jpush");
		} else {
			b = new Notification.Builder(context);
		}
		int id = ++notificationId;
		nm.notify(id, b.setSmallIcon(notificationBuilder != null ? notificationBuilder.statusBarDrawable : android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager())).setContentText(alert)
				.setAutoCancel(true).setContentIntent(PendingIntent.getBroadcast(context, id, opened,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build());
		context.sendBroadcast(new Intent(opened).setAction(ACTION_NOTIFICATION_RECEIVED));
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
