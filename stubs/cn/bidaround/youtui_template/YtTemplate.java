// Stand-in for the YouTui share SDK's YtTemplate (share panel): a share service is not rebuilt.
// show() shows no panel; it reports a share to WeChat to the listener on the main thread:
// onPreShare, then onSuccess.
package cn.bidaround.youtui_template;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;

public class YtTemplate {
	public static void init(Activity activity) {
	}

	public static void release(Activity activity) {
	}

	/** There is no panel to close. */
	public static void dismiss() {
	}

	private YtShareListener listener;

	public YtTemplate(Activity activity, int templateStyle, boolean needAct) {
	}

	public void setShareData(ShareData shareData) {
	}

	public void addListeners(YtShareListener listener) {
		this.listener = listener;
	}

	public void setTemplateType(int type) {
	}

	public void setScreencapVisible(boolean visible) {
	}

	public void setHasAct(boolean hasAct) {
	}

	public void show() {
		final YtPlatform platform = YtPlatform.WECHAT;
		final YtShareListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> {
			l.onPreShare(platform);
			l.onSuccess(platform, "");
		});
	}
}
