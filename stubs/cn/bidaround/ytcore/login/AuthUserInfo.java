// Stand-in for the YouTui SDK's AuthUserInfo: the account a stand-in WeChat or QQ sign-in hands
// back (see AuthLogin). Sina and Tencent Weibo sign-in are never given, so their getters are null.
package cn.bidaround.ytcore.login;

public class AuthUserInfo {
	private final boolean qq;
	private final String openId, nickName, gender, imageUrl;

	AuthUserInfo(boolean qq, String openId, String nickName, String gender, String imageUrl) {
		this.qq = qq;
		this.openId = openId;
		this.nickName = nickName;
		this.gender = gender;
		this.imageUrl = imageUrl;
	}

	public boolean isQqPlatform() {
		return qq;
	}

	public boolean isWechatPlatform() {
		return !qq;
	}

	public boolean isSinaPlatform() {
		return false;
	}

	public boolean isTencentWbPlatform() {
		return false;
	}

	public String getQqOpenid() {
		return qq ? openId : null;
	}

	public String getQqGender() {
		return qq ? gender : null;
	}

	public String getQqImageUrl() {
		return qq ? imageUrl : null;
	}

	public String getQqNickName() {
		return qq ? nickName : null;
	}

	public String getWechatOpenId() {
		return qq ? null : openId;
	}

	public String getWechatSex() {
		return qq ? null : gender;
	}

	public String getWechatImageUrl() {
		return qq ? null : imageUrl;
	}

	public String getWechatNickName() {
		return qq ? null : nickName;
	}

	public String getSinaUserInfoResponse() {
		return null;
	}

	public String getSinaUid() {
		return null;
	}

	public String getSinaGender() {
		return null;
	}

	public String getSinaName() {
		return null;
	}

	public String getSinaProfileImageUrl() {
		return null;
	}

	public String getSinaScreenname() {
		return null;
	}

	public String getTencentUserInfoResponse() {
		return null;
	}

	public String getTencentWbOpenid() {
		return null;
	}

	public String getTencentWbName() {
		return null;
	}

	public String getTencentWbNick() {
		return null;
	}

	public String getTencentWbBirthday() {
		return null;
	}

	public String getTencentWbHead() {
		return null;
	}

	public String getTencentWbGender() {
		return null;
	}
}
