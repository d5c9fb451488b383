/*
 * Prefills the stored nickname, validates the edit, and sends it through UserBiz. On a true
 * Boolean reply the submitted name is saved to DbConfig before the broadcast goes out, then the
 * screen closes.
 */
package com.zallelix.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zallelix.user.biz.UserBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;

/**
 * Changes the user's nickname; a saved name is stored locally and broadcast (710) so the Me tab
 * redraws it.
 */
public class MeModityNameActivity extends BaseActivity implements OnHttpListener, View.OnClickListener {

	private EditText mNameEt;
	private UserBiz mUserBiz;
	private DbConfig mDbConfig;
	/**
	 * Holds the last submitted name, so onResponse stores exactly what was sent even if the field
	 * was edited meanwhile.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.me_modify_name);
	}

	@Override
	protected void findView() {
		mNameEt = (EditText) findViewById(R.id.name_et);
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mDbConfig = new DbConfig(this);
		// Prefills with the locally stored name.
		mNameEt.setText(mDbConfig.getUser());
		mUserBiz = new UserBiz(this);
		mUserBiz.setHttpListener(this);
	}

	@Override
	public void onClick(View v) {
		name = mNameEt.getText().toString().trim();
		// A nickname has 2 to 10 characters and is not made of digits only.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(this, R.string.faild_userName_empty);
		} else if (name.length() < 2 || name.length() > 10) {
			ToastUtil.show(this, R.string.faild_userName_length);
		} else if (TextUtils.isDigitsOnly(name)) {
			ToastUtil.show(this, R.string.faild_userName_number);
		} else {
			mUserBiz.modifyName(name);
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if (response instanceof Boolean && (Boolean) response) {
			// The name is saved before broadcasting, so receivers that read DbConfig see the new
			// value.
			mDbConfig.setUser(name);
			sendBroadcast(710);
			finish();
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
	}
}
