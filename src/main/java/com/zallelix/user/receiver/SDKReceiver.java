package com.zallelix.user.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallelix.user.library.utils.LogUtil;
import com.zallelix.user.library.utils.ToastUtil;

/**
 * Reports the map SDK's "permission check error" (bad key) and "network error" broadcasts.
 */
public class SDKReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every action other than the key check error, including a null action, is reported as a
		// network error.
		String msg = "permission check error".equals(intent.getAction()) ? "地图key验证出错" : "地图网络出错";
		LogUtil.error(getClass(), msg);
		ToastUtil.show(context, msg);
	}
}
