// Stand-in for the YouTui share SDK's ShareData: the content of a share. A share service is not
// rebuilt, so nothing reads it; the setters accept what the app sets.
package cn.bidaround.ytcore.data;

public class ShareData {
	public void setAppShare(boolean appShare) {
	}

	public void setDescription(String description) {
	}

	public void setTitle(String title) {
	}

	public void setText(String text) {
	}

	public void setImage(int imageType, String imageUrl) {
	}

	public void setPublishTime(String publishTime) {
	}

	public void setTargetId(String targetId) {
	}

	public void setTargetUrl(String targetUrl) {
	}
}
