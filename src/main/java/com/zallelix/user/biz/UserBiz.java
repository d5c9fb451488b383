/*
 * Sends the account requests for the customer app: password and openid logins, registration,
 * verification codes, password reset, avatar upload, profile fields and saved addresses. Each
 * method builds name/value pairs, or a multipart entity for the avatar, and hands them with an
 * endpoint path and expected result class to doPost or upload from BizBase. Calls that return a
 * profile expect UserResponse, and simple actions expect Boolean. Every method is void, so any
 * reply is handled outside this class.
 */
package com.zallelix.user.biz;

import android.content.Context;
import android.util.Log;

import com.zallelix.user.model.UserResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

public class UserBiz extends BizBase {
	/**
	 * Sent as tp by login, register, register2 and changePassword.
	 */
	public static final String TYPE = "user";

	public UserBiz(Context context) {
		super(context);
	}

	/**
	 * 用户登录
	 */
	public void login(String mobile, String password) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The phone number and password go under the short keys pno and pwd, the same keys that
		// registration and password reset use.
		list.add(new BasicNameValuePair("pno", mobile));
		list.add(new BasicNameValuePair("pwd", password));
		list.add(new BasicNameValuePair("tp", TYPE));
		doPost("/app/public/sign", UserResponse.class, list);
	}

	/**
	 * 用户微信登录
	 */
	public void loginByWechat(String wechat_openid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Only the openid is sent, and a UserResponse is expected back, as with password login;
		// loginByQQ does the same with qq_openid.
		list.add(new BasicNameValuePair("wechat_openid", wechat_openid));
		doPost("/app/public/checkWechatId", UserResponse.class, list);
	}

	/**
	 * QQ登录
	 */
	public void loginByQQ(String qq_openid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("qq_openid", qq_openid));
		doPost("/app/public/checkQQ", UserResponse.class, list);
	}

	/**
	 * 注册
	 */
	public void register(String mobile, String password, String code,
			String name, String sex, String icon, String wechatOpenId,
			String qqOpenId, String invite_code, String tmDevice,
			String tmSerial, String androidId, String strPhoneModule,
			String strSystemType, String strPhoneNum, String Imei, String Mac) {
		// Besides the account fields, registration sends the device identifiers passed in (device,
		// serial, android id, model, system type, phone number, Imei, Mac), each under its own
		// key.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tp", TYPE));
		list.add(new BasicNameValuePair("pno", mobile));
		list.add(new BasicNameValuePair("pwd", password));
		list.add(new BasicNameValuePair("vc", code));
		list.add(new BasicNameValuePair("name", name));
		list.add(new BasicNameValuePair("sex", sex));
		list.add(new BasicNameValuePair("icon", icon));
		list.add(new BasicNameValuePair("invite_code", invite_code));// 邀请人id
		list.add(new BasicNameValuePair("wechat_openid", wechatOpenId));
		list.add(new BasicNameValuePair("qq_openid", qqOpenId));
		list.add(new BasicNameValuePair("wechat_openid", wechatOpenId));
		list.add(new BasicNameValuePair("tmDevice", tmDevice));
		list.add(new BasicNameValuePair("tmSerial", tmSerial));
		list.add(new BasicNameValuePair("androidId", androidId));
		list.add(new BasicNameValuePair("strPhoneModule", strPhoneModule));
		list.add(new BasicNameValuePair("strSystemType", strSystemType));
		list.add(new BasicNameValuePair("strPhoneNum", strPhoneNum));
		list.add(new BasicNameValuePair("Imei", Imei));
		list.add(new BasicNameValuePair("Mac", Mac));
		// Logs only whether qqOpenId was supplied, not the value itself.
		Log.i("AppDebug", "qq_openid set:" + (qqOpenId != null));
		doPost("/app/public/reg", UserResponse.class, list);
	}

	public void register2(String mobile, String password, String code,
			String name, String sex, String icon, String wechatOpenId,
			String qqOpenId, String invite_code, String tmDevice,
			String tmSerial, String androidId, String strPhoneModule,
			String strSystemType, String strPhoneNum, String Imei, String Mac) {
		// Builds the same pairs as register in the same order; the only difference is the reg2
		// endpoint, so a change to one list has to be made in both.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tp", TYPE));
		list.add(new BasicNameValuePair("pno", mobile));
		list.add(new BasicNameValuePair("pwd", password));
		list.add(new BasicNameValuePair("vc", code));
		list.add(new BasicNameValuePair("name", name));
		list.add(new BasicNameValuePair("sex", sex));
		list.add(new BasicNameValuePair("icon", icon));
		list.add(new BasicNameValuePair("invite_code", invite_code));// 邀请人id
		list.add(new BasicNameValuePair("wechat_openid", wechatOpenId));
		list.add(new BasicNameValuePair("qq_openid", qqOpenId));
		list.add(new BasicNameValuePair("wechat_openid", wechatOpenId));
		list.add(new BasicNameValuePair("tmDevice", tmDevice));
		list.add(new BasicNameValuePair("tmSerial", tmSerial));
		list.add(new BasicNameValuePair("androidId", androidId));
		list.add(new BasicNameValuePair("strPhoneModule", strPhoneModule));
		list.add(new BasicNameValuePair("strSystemType", strSystemType));
		list.add(new BasicNameValuePair("strPhoneNum", strPhoneNum));
		list.add(new BasicNameValuePair("Imei", Imei));
		list.add(new BasicNameValuePair("Mac", Mac));
		Log.i("AppDebug", "qq_openid set:" + (qqOpenId != null));
		doPost("/app/public/reg2", UserResponse.class, list);
	}

	/**
	 * 发送验证码
	 */
	public void sendAuthCode(String mobile) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("pno", mobile));
		// Only the phone number is sent. The code the user receives is what register and
		// changePassword carry as vc.
		doPost("/app/public/sendVC", Boolean.class, list);
	}

	/**
	 * 修改密码
	 */
	public void changePassword(String mobile, String password, String code) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The reset sends the new password together with the verification code vc, under the same
		// tp, pno and pwd keys as registration.
		list.add(new BasicNameValuePair("tp", TYPE));
		list.add(new BasicNameValuePair("pno", mobile));
		list.add(new BasicNameValuePair("pwd", password));
		list.add(new BasicNameValuePair("vc", code));
		doPost("/app/public/resetPWD", Boolean.class, list);
	}

	/**
	 * 修改用户头像
	 */
	public void chanageUserAvatar(String filePath) {
		// The avatar goes up as a multipart file part named icon through upload, not uploadAudio.
		// No text parts are added, and FileBody declares no checked exception, so no try block is
		// needed.
		MultipartEntity mult = new MultipartEntity();
		File file = new File(filePath);
		mult.addPart("icon", new FileBody(file));
		upload("/app/public/changeIcon", mult, String.class);
	}

	public void getAddress() {
		// No parameters, so null is passed in place of a list.
		doPost("/app/user/getAddr", String.class, null);
	}

	/**
	 * 设置个人信息
	 */
	public void setInfo(String name, String invite_code, String sex) {
		// setInfo expects a UserResponse back, unlike the single-field modifyName and modifySex,
		// which expect Boolean.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("name", name));
		list.add(new BasicNameValuePair("invite_code", invite_code));
		list.add(new BasicNameValuePair("sex", sex));
		doPost("/app/user/setInfo", UserResponse.class, list);
	}

	/**
	 * 新增地址
	 */
	public void addAddress(String address, String def) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("addr", address));
		// def is sent exactly as the caller gives it, next to the address text under addr.
		list.add(new BasicNameValuePair("def", def));
		doPost("/app/user/addAddr", Boolean.class, list);
	}

	/**
	 * 删除地址
	 */
	public void delArrress(String addrid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("addrid", addrid));
		doPost("/app/user/removeAddr", Boolean.class, list);
	}

	public void modifyName(String name) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("name", name));
		doPost("/app/user/changeName", Boolean.class, list);
	}

	public void modifySex(String sex) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("sex", sex));
		doPost("/app/user/changeSex", Boolean.class, list);
	}
}
