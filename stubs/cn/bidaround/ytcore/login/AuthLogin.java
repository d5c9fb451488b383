// Stand-in for the YouTui SDK's AuthLogin (WeChat / QQ sign-in): a sign-in service is not rebuilt.
// It hands a stand-in account back to the listener on the main thread; the account id is a static
// setting (setAccountId, default "wx-standin-1") that a run or test may choose.
package cn.bidaround.ytcore.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AuthLogin {
	private static String accountId = "wx-standin-1";

	/** Chooses the open id of the account the next sign-ins hand back. */
	public static void setAccountId(String id) {
		accountId = id;
	}

	public void wechatAuth(Activity activity, AuthListener listener) {
		answer(listener, new AuthUserInfo(false, accountId, "微信用户", "男", ""));
	}

	public void qqAuth(Activity activity, AuthListener listener) {
		answer(listener, new AuthUserInfo(true, accountId, "QQ用户", "男", ""));
	}

	private static void answer(final AuthListener listener, final AuthUserInfo info) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onAuthSucess(info));
	}
}
