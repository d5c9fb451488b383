// Stand-in for the JPush SDK's BasicPushNotificationBuilder: how push notifications look (only the
// status bar icon is set by the app).
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;

	public BasicPushNotificationBuilder(Context context) {
	}
}
