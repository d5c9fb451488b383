package com.zallelix.user.common;

import android.content.Context;
import android.text.TextUtils;

import com.zallelix.user.R;
import com.zallelix.user.library.utils.NetworkUtils;
import com.zallelix.user.library.utils.ToastUtil;

/**
 * Input checks; a failed check shows its reason as a toast.
 */
public class VerifyCommon {

	/** An 11-digit mobile number starting with 1. */
	public static boolean isCorrectPhone(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(context, R.string.faild_register_empty_phone);
			return false;
		}
		// matches needs the whole string to fit, so spaces, dashes or a leading country code fail.
		if (!phone.matches("1\\d{10}")) {
			ToastUtil.show(context, R.string.faild_register_pattern_phone);
			return false;
		}
		return true;
	}

	/** A password of 6 to 16 characters. */
	public static boolean isCorrectPassword(Context context, String password) {
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(context, "请输入密码");
			return false;
		}
		// Both bounds are inclusive: 6 and 16 characters pass.
		if (password.length() < 6 || password.length() > 16) {
			ToastUtil.show(context, "密码长度应为6-16位");
			return false;
		}
		return true;
	}

	public static boolean isConnected(Context context) {
		// Only -1 from checkNet counts as offline; every other value counts as connected.
		return NetworkUtils.checkNet(context) != -1;
	}

	/** JPush aliases and tags: letters, digits and _ only. */
	public static boolean isValidTagAndAlias(String s) {
		// An empty string fails because + needs at least one character.
		return s.matches("[a-zA-Z0-9_]+");
	}
}
