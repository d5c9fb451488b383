// Stand-in for the YouTui share SDK's YtPlatform: the platforms the stand-in share can report.
package cn.bidaround.ytcore.data;

public enum YtPlatform {
	WECHAT("微信"), WECHAT_MOMENTS("微信朋友圈"), QQ("QQ");

	private final String name;

	YtPlatform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
