package com.zallelix.user.push;

import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.zallelix.user.R;

/**
 * JPush settings of the app.
 */
public class UserJpush {

	private static UserJpush mJpush;

	/**
	 * Synchronized so that two first calls at once still create only one instance.
	 */
	public static synchronized UserJpush getJpush() {
		if (mJpush == null) {
			mJpush = new UserJpush();
		}
		return mJpush;
	}

	/** Push notifications show the app icon. */
	public void setNotificationIcon(Context context) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		// Replaces the default builder, so only notifications shown after this call use the icon.
		JPushInterface.setDefaultPushNotificationBuilder(builder);
	}
}
