// Stand-in for the YouTui SDK's AuthListener: the outcome of a WeChat or QQ sign-in.
package cn.bidaround.ytcore.login;

public interface AuthListener {
	void onAuthSucess(AuthUserInfo userInfo);

	void onAuthFail();

	void onAuthCancel();
}
