package com.zallelix.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;

/**
 * 启动页
 * 
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Delay in milliseconds.
	 */
	private static final int DELAY = 1500;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void initialize() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The first run goes through the guide; the extras (such as orderPage) are passed
				// on either way.
				if (new DbConfig(SplashActivity.this).getIsFirst()) {
					startIntent(GuideActivity.class, getIntent().getExtras());
				} else {
					startIntent(MainActivity.class, getIntent().getExtras());
				}
				// Finished so Back does not return to the splash.
				finish();
			}
		}, DELAY);
	}

	@Override
	protected void onDestroy() {
		// left before the delay ran out: nothing opens
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
