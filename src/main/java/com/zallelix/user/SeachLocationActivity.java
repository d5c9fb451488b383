package com.zallelix.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zallelix.user.library.activity.BaseActivity;

/**
 * Asks for a place name, lets SelectLocationActivity search it, and hands the picked place back
 * to the order screen with result code 0 and the doubles lat and lng.
 */
public class SeachLocationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onActivityResult checks only the result code, not this request code.
	 */
	private static final int ACTIVITY_SELECT_CODE = 1;
	private EditText mLocationEt;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.order_change_position);
	}

	@Override
	protected void findView() {
		mLocationEt = (EditText) findViewById(R.id.location_et);
		findViewById(R.id.btnSend).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
	}

	@Override
	public void onClick(View v) {
		String keyword = mLocationEt.getText().toString().trim();
		// An empty keyword does nothing.
		if (!TextUtils.isEmpty(keyword)) {
			Intent intent = new Intent(this, SelectLocationActivity.class);
			intent.putExtra("keyword", keyword);
			startActivityForResult(intent, ACTIVITY_SELECT_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectLocationActivity answers 1 for a picked place.
		if (resultCode == 1) {
			// data is passed on as it is, so the lat and lng extras reach the order screen. Other
			// result codes leave this screen open.
			setResult(0, data);
			finish();
		}
	}
}
