/*
 * Registers an account from a phone number, an SMS verification code and an optional invite code,
 * linking it to the WeChat or QQ identity passed in the launch intent extras and sending device
 * identifiers along with it. initialize reads those extras, builds UserBiz, DbConfig and an SMS
 * receiver. onResume and onPause attach and detach the receiver, which copies a matching code into
 * the code field. Each request registers its request code with UserBiz first, and onResponse
 * branches on that code. A successful registration stores the user, queues JPush tag and alias
 * setup through mHandler, and finishes with RESULT_OK.
 */
package com.zallelix.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zallelix.user.biz.UserBiz;
import com.zallelix.user.common.SendAuthCodeCommon;
import com.zallelix.user.common.VerifyCommon;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.model.UserResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class WechatbindActivity extends BaseActivity implements View.OnClickListener, OnHttpListener,
		SendAuthCodeCommon.OnTimingChangeListener {

	EditText mRegisgerPhoneEt;
	private Button mSendAuthCodeBtn;
	EditText mSendCodeEt;
	EditText mInviteCode;

	private Button mSendRegisterBtn;

	private SendAuthCodeCommon mSendAuthCodeCommon;
	private UserBiz mUserBiz;
	private DbConfig mDbConfig;

	/**
	 * Request codes passed to mUserBiz.addRequestCode before each call and matched in onResponse
	 * to tell the replies apart.
	 */
	private final static int HTTP_SEND_MESSAGE = 2;
	private final static int HTTP_REGISTER = 3;

	/**
	 * Gender codes sent to register, chosen from wechatSex in submitRegister.
	 */
	private final static String TAG_MAN = "0";
	private final static String TAG_WOMAN = "1";

	private IntentFilter filter;
	private BroadcastReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState, String TAG) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_wechat_user);
	}

	@Override
	protected void findView() {
		mRegisgerPhoneEt = (EditText) findViewById(R.id.phone_et);
		mSendCodeEt = (EditText) findViewById(R.id.send_code_et);
		mSendAuthCodeCommon = new SendAuthCodeCommon(this);
		mSendAuthCodeBtn = (Button) findViewById(R.id.btnVerification);
		mSendRegisterBtn = (Button) findViewById(R.id.btnRegister);
		mSendRegisterBtn.setOnClickListener(this);
		mSendAuthCodeBtn.setOnClickListener(this);

		mInviteCode = (EditText) findViewById(R.id.invite_code_et);

		Button right_btn = (Button) findViewById(R.id.btn_right);
		right_btn.setOnClickListener(this);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// A reply whose object is not the expected type is ignored, so the screen stays open with
		// no message.
		switch (requestCode) {
		case HTTP_REGISTER:
			if (response instanceof UserResponse) {
				UserResponse userResponse = (UserResponse) response;
				mDbConfig.updateUserInfo(userResponse);
				setTag("user");
				setAlias(userResponse.getMobile());
				sendBroadcast(703);
				ToastUtil.show(this, R.string.success_register);
				setResult(RESULT_OK);
				finish();
			}
			break;
		case HTTP_SEND_MESSAGE:
			if (response instanceof Boolean && (Boolean) response) {
				ToastUtil.show(this, R.string.success_send_code);
			}
			break;
		}
	}

	// 获取mac地址
	private String getMac() {
		// Returns the trimmed first line printed by reading the wlan0 address file, or null if
		// there is no output or an IOException occurs.
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// The break after the first line means the loop body runs at most once.
			while (null != str) {
				str = input.readLine();
				if (str == null) {
					break;
				}
				macSerial = str.trim();// 去空格
				break;
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}

	/**
	 * Stops with a toast at the first missing input: an invalid phone, an empty WeChat nickname,
	 * then an empty code. Only when all three pass does it collect device data and send the
	 * registration.
	 */
	private void submitRegister() {
		String phone = mRegisgerPhoneEt.getText().toString().trim();
		if (VerifyCommon.isCorrectPhone(this, phone)) {

			String name = this.wechatNickname;
			if (TextUtils.isEmpty(name)) {
				ToastUtil.show(this, R.string.hint_pwd_name);
				return;
			}
			String sendCode = mSendCodeEt.getText().toString().trim();
			if (TextUtils.isEmpty(sendCode)) {
				ToastUtil.show(this, R.string.hint_verification_code);
				return;
			} else {
				String pwd = "DEFAULT_PASSWORD_PLACEHOLDER";
				String invite_code = mInviteCode.getText().toString().trim();
		        // A non-empty invite_code string resource replaces whatever the user typed in
		        // mInviteCode.
		        if (!getResources().getString(R.string.invite_code).equals("")) {
		        	invite_code = getResources().getString(R.string.invite_code);
		        }

				TelephonyManager tm = (TelephonyManager) this.getBaseContext()
						.getSystemService(Context.TELEPHONY_SERVICE);

			    String tmDevice, tmSerial, androidId;
			    // Prefixing with "" turns a null return into the text "null", so the hashCode
			    // calls below get a String.
			    tmDevice = "" + tm.getDeviceId();
			    tmSerial = "" + tm.getSimSerialNumber();
			    androidId = "" + Settings.Secure.getString(getContentResolver(),
			    Settings.Secure.ANDROID_ID);
			    // The UUID's high half is androidId's hash, and its low half packs the device-id
			    // hash into the upper 32 bits, ORed with the SIM serial hash.
			    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			    String deviceId = deviceUuid.toString();

				String strPhoneModule = Build.MODEL;
				String strSystemType = Build.VERSION.RELEASE;

				TelephonyManager tt = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String Imei = tt.getDeviceId();

				String Mac = getMac();

				//电话号码
				String strPhoneNum = "";
				// Any exception from getLine1Number is swallowed, leaving strPhoneNum as "".
				try {
					TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					strPhoneNum = telManager.getLine1Number();
				} catch (Exception e) {
				}

				// Must precede register so the reply reaches the HTTP_REGISTER branch of
				// onResponse.
				mUserBiz.addRequestCode(HTTP_REGISTER);
				// Only an exact match with "男" sends TAG_MAN, so a null or any other wechatSex
				// sends TAG_WOMAN.
				if ("男".equals(wechatSex))
					mUserBiz.register(phone, pwd, sendCode, name, TAG_MAN, wechatIcon, wechatOpenId, qqOpenId, invite_code, tmDevice, tmSerial, androidId, strPhoneModule, strSystemType, strPhoneNum, Imei, Mac);
				else
					mUserBiz.register(phone, pwd, sendCode, name, TAG_WOMAN, wechatIcon, wechatOpenId, qqOpenId, invite_code, tmDevice, tmSerial, androidId, strPhoneModule, strSystemType, strPhoneNum, Imei, Mac);
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnVerification:
			String mobile = mRegisgerPhoneEt.getText().toString().trim();
			if (VerifyCommon.isCorrectPhone(this, mobile)) {
				// The countdown starts only when isTryAgain allows it, but the code request below
				// is sent either way.
				if (mSendAuthCodeCommon.isTryAgain()) {
					mSendAuthCodeCommon.startCountdown();
				}
				mUserBiz.addRequestCode(HTTP_SEND_MESSAGE);
				mUserBiz.sendAuthCode(mobile);
			}
			break;
		// btnRegister and btn_right both run the same submission.
		case R.id.btnRegister:
			submitRegister();
			break;
		case R.id.btn_right:
			submitRegister();
			break;
		}
	}

	@Override
	protected void initialize() {
		// Extras are optional, and without them the WeChat and QQ fields stay null, so
		// submitRegister stops at the empty-nickname check.
		Bundle bundle = this.getIntent().getExtras();
		if( bundle != null) {
			this.wechatOpenId = bundle.getString( "wechatOpenId");
			this.wechatNickname = bundle.getString( "wechatNickname" );
			this.wechatIcon = bundle.getString( "wechatIcon" );
			this.wechatSex = bundle.getString( "wechatSex" );
			this.qqOpenId = bundle.getString( "qqOpenId" );
		}

		mUserBiz = new UserBiz(this);
		mUserBiz.setHttpListener(this);
		mDbConfig = new DbConfig(this);
		initSes();
	}

	/** 初始化短信验证**/
	void initSes() {
		// Builds the filter and receiver only; they take effect when onResume registers them.
		filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {

				// The SMS extras carry an array of raw PDUs, and each one is decoded and checked
				// on its own.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					// 发送方号码
					String from = sms.getOriginatingAddress();
					if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(message)
							&& message.length() > 3) {
						// For a message starting with the platform prefix, the last four
						// characters are taken, e.g. a body ending in "4821" fills "4821" into
						// mSendCodeEt if it parses as an integer.
						if (message.startsWith("【示例平台】")) {
							// 取短信末尾的4位验证码
							String code = message.substring(
									message.length() - 4, message.length());

							if (isInteger(code)) {
								mSendCodeEt.setText(code + "");
							}
						}
					}
				}
			}
		};
	}

	/**
	 * True when Integer.parseInt accepts the string, so a sign such as "-123" also passes, and
	 * false on NumberFormatException.
	 */
	public static boolean isInteger(String str) {
		boolean value = false;
		try {
			int code = Integer.parseInt(str);
			value = true;
		} catch (NumberFormatException e) {

		}
		return value;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is only active while the screen is in the foreground, and onPause removes
		// it.
		this.registerReceiver(smsReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(smsReceiver);
	}

	private String pattern = "%s秒后重发";

	@Override
	public void onTimingChange(long millisUntilFinished) {
		// The button is enabled only when SendAuthCodeCommon reports a retry is allowed.
		mSendAuthCodeBtn.setEnabled(mSendAuthCodeCommon.isTryAgain());
		if (millisUntilFinished != 0) {
			// Integer division gives whole seconds, e.g. 45300 ms shows "45秒后重发", and zero
			// restores the default label.
			mSendAuthCodeBtn.setText(String.format(pattern, String.valueOf(millisUntilFinished / 1000)));
		} else {
			mSendAuthCodeBtn.setText(R.string.verification_code);
		}
	}


	private final static int MSG_SET_ALIAS = 1001;
	private final static int MSG_SET_TAGS = 1002;
	private static final String LOGS = "SUPERKING";

	/**
	 * Runs the JPush alias and tag calls and takes delayed retries from both callbacks.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;
			}
		}
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				Log.i(LOGS, "alias is success");
				break;
			// If the device is online, the same alias is reposted after 60000 ms, so the retry
			// repeats while this code keeps coming back and nothing is rescheduled when offline.
			case 6002:
				// 延迟 60 秒来调用 Handler 设置别名
				if (VerifyCommon.isConnected(getApplicationContext())) {
					Log.i(LOGS, "alias is failure");
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;
			default:
				break;
			}
		}
	};
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				Log.i(LOGS, "tag is success");
				break;
			// Same delayed retry as the alias callback, reposting the tag set from the result.
			case 6002:
				// 延迟 60 秒来调用 Handler 设置标签
				if (VerifyCommon.isConnected(getApplicationContext())) {
					Log.i(LOGS, "tag is failure");
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Splits on commas into an ordered set without duplicates, and any invalid item drops the
	 * whole set, e.g. "user" becomes a one-element set.
	 */
	private void setTag(String data) {
		if (TextUtils.isEmpty(data))
			return;
		String[] sArray = data.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!VerifyCommon.isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	/**
	 * Posts the alias, here the registered mobile number, only if it is non-empty and passes
	 * isValidTagAndAlias.
	 */
	private void setAlias(String alias) {
		if (TextUtils.isEmpty(alias))
			return;
		if (!VerifyCommon.isValidTagAndAlias(alias)) {
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}


	/** QQ OpenId */
	private String qqOpenId;

	/** 微信OpenId */
	private String wechatOpenId;

	/** 微信昵称 */
	private String wechatNickname;

	/** 微信Icon */
	private String wechatIcon;

	/** 微信性别 */
	private String wechatSex;
}
