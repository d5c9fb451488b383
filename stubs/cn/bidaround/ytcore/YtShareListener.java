// Stand-in for the YouTui share SDK's YtShareListener: the outcome of a share.
package cn.bidaround.ytcore;

import cn.bidaround.ytcore.data.YtPlatform;

public interface YtShareListener {
	void onPreShare(YtPlatform platform);

	void onSuccess(YtPlatform platform, String message);

	void onError(YtPlatform platform, String message);

	void onCancel(YtPlatform platform);
}
