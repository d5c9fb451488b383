/*
 * Lets a user reset a forgotten password by phone: they request an SMS code, then send the code
 * with a new password. UserBiz does both HTTP calls. Before each call a request code is set with
 * addRequestCode, so onResponse can tell the two replies apart. SendAuthCodeCommon runs the resend
 * countdown and reports each tick through onTimingChange, which updates the code button.
 */
package com.zallelix.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zallelix.user.biz.UserBiz;
import com.zallelix.user.common.SendAuthCodeCommon;
import com.zallelix.user.common.VerifyCommon;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;

/**
 * 找回密码界面
 * 
 */
public class BackPwdActivity extends BaseActivity
		implements View.OnClickListener, SendAuthCodeCommon.OnTimingChangeListener, OnHttpListener {

	/** http 发送验证码 */
	private static final int HTTP_SEND_CODE = 0;
	/** http 修改密码 */
	private static final int HTTP_MODIFY_PASSWORD = 1;

	private Button mSendAuthCodeBtn;
	/**
	 * Runs the resend countdown. onTimingChange uses its isTryAgain to decide whether the code
	 * button is enabled.
	 */
	private SendAuthCodeCommon mSendAuthCodeCommon;

	private UserBiz mUserBiz;
	private EditText mPhoneEt;
	private EditText mSendCodeEt;
	private EditText mPasswordEt;

	/**
	 * Countdown label for the code button. The %s is filled with the whole seconds left.
	 */
	private String pattern = "%s秒后重发";

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.back_pwd);
	}

	@Override
	protected void findView() {
		mSendAuthCodeBtn = (Button) findViewById(R.id.btnVerification);
		mSendAuthCodeBtn.setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);

		mPhoneEt = (EditText) findViewById(R.id.phone_et);
		mSendCodeEt = (EditText) findViewById(R.id.send_code_et);
		mPasswordEt = (EditText) findViewById(R.id.password_et);

		mSendAuthCodeCommon = new SendAuthCodeCommon(this);
	}

	@Override
	protected void initialize() {
		mUserBiz = new UserBiz(this);
		mUserBiz.setHttpListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnVerification:
			String mobile = mPhoneEt.getText().toString().trim();
			if (VerifyCommon.isCorrectPhone(this, mobile)) {
				// The countdown only restarts when a resend is allowed.
				if (mSendAuthCodeCommon.isTryAgain()) {
					mSendAuthCodeCommon.startCountdown();
				}
				// The tag is set just before the call so the reply is routed to the HTTP_SEND_CODE
				// case.
				mUserBiz.addRequestCode(HTTP_SEND_CODE);
				mUserBiz.sendAuthCode(mobile);
			}
			break;
		case R.id.btnSave:
			submitChnagePwd();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks phone, then code, then password, and returns at the first that fails. Only when all
	 * three pass is the change request sent.
	 */
	private void submitChnagePwd() {
		String phone = mPhoneEt.getText().toString().trim();
		if (!VerifyCommon.isCorrectPhone(this, phone)) {
			return;
		}
		String sendCode = mSendCodeEt.getText().toString().trim();
		if (TextUtils.isEmpty(sendCode)) {
			ToastUtil.show(this, R.string.hint_verification_code);
			return;
		}
		String password = mPasswordEt.getText().toString().trim();
		if (!VerifyCommon.isCorrectPassword(this, password)) {
			return;
		}
		mUserBiz.addRequestCode(HTTP_MODIFY_PASSWORD);
		mUserBiz.changePassword(phone, password, sendCode);
	}

	/** 给出倒计时的监听 */
	@Override
	public void onTimingChange(long millisUntilFinished) {
		/** 当确实可以再次请求的时候,给予再次请求 */
		mSendAuthCodeBtn.setEnabled(mSendAuthCodeCommon.isTryAgain());

		// For example 45300 ms left shows "45秒后重发". At 0 the button gets its normal label back.
		if (millisUntilFinished != 0) {
			mSendAuthCodeBtn.setText(
					String.format(pattern, String.valueOf(millisUntilFinished / 1000)));
		} else {
			mSendAuthCodeBtn.setText(R.string.verification_code);
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		switch (requestCode) {
		case HTTP_SEND_CODE:
			// The reply is cast straight to boolean. A false reply shows nothing.
			if ((boolean) response) {
				ToastUtil.show(this, R.string.success_send_code);
			}
			break;
		case HTTP_MODIFY_PASSWORD:
			if (response instanceof Boolean) {
				Boolean flag = (Boolean) response;
				if (flag) {
					ToastUtil.show(this, R.string.success_change_password);

					// Waits one second so the success toast can be seen before the screen closes.
					new Thread() {
						public void run() {
							try {
								sleep(1000);
								finish();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Both request types share this handler, which only shows the message.
		ToastUtil.show(this, msg);
	}

}
