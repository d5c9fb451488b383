package com.zallelix.user.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.zallelix.user.MainActivity;
import com.zallelix.user.common.BroadCommon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the JPush pushes: a push's code ("what": 705 a master answered, 708 a new chat message,
 * 716 close the master list) goes out as the app broadcast; a tapped notification opens the Orders
 * tab.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only a tapped notification opens the app; every other action is read as a push carrying
		// a JSON extra with a "what" code.
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent main = new Intent(context, MainActivity.class);
			main.putExtra("orderPage", "StartService");
			// A receiver's context is not an Activity, so starting an activity from it needs a new
			// task.
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		} else {
			try {
				JSONObject push = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
				BroadCommon.sendBroadcast(context, push.getInt("what"));
			} catch (JSONException e) {
				// A malformed extra or one without "what" is only logged, and no broadcast goes
				// out.
				e.printStackTrace();
			}
		}
	}
}
