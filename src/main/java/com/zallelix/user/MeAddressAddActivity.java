/*
 * Checks the typed address and sends it with a default flag through UserBiz, which reports back to
 * this activity as its listener. Only a true Boolean reply closes the screen; failures show the
 * server message.
 */
package com.zallelix.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zallelix.user.biz.UserBiz;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;

/**
 * Adds an address, optionally as the default one; MeAddressActivity reloads its list when it
 * resumes.
 */
public class MeAddressAddActivity extends BaseActivity implements OnHttpListener, View.OnClickListener {

	private EditText mAddressEt;
	private CheckBox mDefaultCb;
	private UserBiz mUserBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.me_address_add);
	}

	@Override
	protected void findView() {
		mAddressEt = (EditText) findViewById(R.id.address_text);
		mDefaultCb = (CheckBox) findViewById(R.id.isDefault_iv);
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mUserBiz = new UserBiz(this);
		// The listener must be set before any request, or replies have no receiver.
		mUserBiz.setHttpListener(this);
	}

	@Override
	public void onClick(View v) {
		// Surrounding spaces are trimmed before the checks, so "  abcd  " counts as 4 characters
		// and is rejected as too short.
		String address = mAddressEt.getText().toString().trim();
		// An address has 5 to 50 characters.
		if (TextUtils.isEmpty(address)) {
			ToastUtil.show(this, R.string.faild_input_addres);
		} else if (address.length() < 5) {
			ToastUtil.show(this, R.string.faild_input_length_addres);
		} else if (address.length() > 50) {
			ToastUtil.show(this, R.string.faild_address_len_upper_limit);
		} else {
			// The flag goes as the string "1" when the box is checked, else "0".
			mUserBiz.addAddress(address, mDefaultCb.isChecked() ? "1" : "0");
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// A false or non-Boolean reply leaves the screen open without a message.
		if (response instanceof Boolean && (Boolean) response) {
			finish();
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
	}
}
