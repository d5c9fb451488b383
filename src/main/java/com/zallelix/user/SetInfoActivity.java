/*
 * Collects a display name, an invite code and a sex choice, sends them through UserBiz, and on
 * success stores the returned user and opens MainActivity. initialize must run before any click,
 * because onClick uses mUserBiz and onResponse uses mDbConfig. The request is tagged with
 * HTTP_SET_INFO so that onResponse can pick out its reply. The skip button opens MainActivity
 * without sending anything.
 */
package com.zallelix.user;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zallelix.user.biz.UserBiz;
import com.zallelix.user.common.SendAuthCodeCommon;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.model.UserResponse;

public class SetInfoActivity extends BaseActivity implements View.OnClickListener,
		OnHttpListener {

	private EditText mRegisterName, mInviteCode;
	private RadioButton mRegisterMan, mRegisterWoman;
	/**
	 * Sex codes sent to the server: a checked man button sends "0", and anything else sends "1".
	 */
	private static final String TAG_MAN = "0";
	private static final String TAG_WOMAN = "1";

	private static final String LOGS = "SUPERKING";
	// 标志请求的what类型，方便在HttpRequest返回时识别
	private static final int HTTP_SEND_MESSAGE = 2;
	private UserBiz mUserBiz;
	// 添加别名请求标志
	private static final int MSG_SET_ALIAS = 1001;
	// 添加标签请求标志
	private static final int MSG_SET_TAGS = 1002;

	private String qqOpenId;
	private String wechatOpenId;
	private String wechatNickname;
	private String wechatSex;
	private String wechatIcon;
	private DbConfig mDbConfig;
	String sex = TAG_MAN;
	private IntentFilter filter;
	private SendAuthCodeCommon mSendAuthCodeCommon;
	private BroadcastReceiver smsReceiver;
	private Button mSendAuthCodeBtn;
	private Button mSendRegisterBtn;
	private static final int HTTP_SET_INFO = 3;

	private String pattern = "%s秒后重发";

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_info);
	}

	@Override
	protected void findView() {
		mRegisterName = (EditText) findViewById(R.id.name_et);
		mInviteCode = (EditText) findViewById(R.id.invite_code_et);
		mRegisterMan = (RadioButton) findViewById(R.id.man_rb);
		mRegisterWoman = (RadioButton) findViewById(R.id.woman_rb);
		((Button) findViewById(R.id.btn_right)).setOnClickListener(this);
		((Button) findViewById(R.id.btnRegister)).setOnClickListener(this);
	}

	/**
	 * Acts only when the reply carries the HTTP_SET_INFO tag and is a UserResponse; any other
	 * reply is dropped and the screen stays open. On a match it saves the user locally, broadcasts
	 * code 703, sets RESULT_OK for the caller, opens MainActivity and closes this screen.
	 */
	@Override
	public void onResponse(Object response, int what) {
		switch (what) {
		case HTTP_SET_INFO:
			if (response instanceof UserResponse) {
				UserResponse userResponse = (UserResponse) response;
				mDbConfig.updateUserInfo(userResponse);
				sendBroadcast(703);
				setResult(RESULT_OK);
				startIntent(MainActivity.class);
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * A failure of any request only shows its message as a toast, so the user stays on this screen
	 * and can press the button again.
	 */
	@Override
	public void onFailure(String msg, int error_no, int what) {
		ToastUtil.show(this, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			startIntent(MainActivity.class);
			finish();
			break;
		case R.id.btnRegister:
			String name = mRegisterName.getText().toString();
			String invite_code = mInviteCode.getText().toString();
			// A non-empty invite_code string resource replaces whatever the user typed, and the
			// field's text is sent only when that resource is empty.
			if (!getResources().getString(R.string.invite_code).equals("")) {
				invite_code = getResources().getString(R.string.invite_code);
			}
			// If neither button is checked, the result is also TAG_WOMAN, since only the man
			// button is tested.
			String sex;
			if (mRegisterMan.isChecked()) {
				sex = TAG_MAN;
			} else {
				sex = TAG_WOMAN;
			}
			// The tag is registered before setInfo so that the reply reaches onResponse with what
			// equal to HTTP_SET_INFO.
			mUserBiz.addRequestCode(HTTP_SET_INFO);
			mUserBiz.setInfo(name, invite_code, sex);
			break;
		}
	}

	@Override
	protected void initialize() {
		mUserBiz = new UserBiz(this);
		mUserBiz.setHttpListener(this);
		mDbConfig = new DbConfig(this);
	}

	/**
	 * 判断是否是整数
	 * 
	 * @param value
	 * @return TRUE或FALSE
	 */
	public static boolean isInteger(String value) {
		// Returns false for null, empty, non-digit or out-of-range input such as "2147483648", and
		// a leading sign as in "-5" still counts as an integer.
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
