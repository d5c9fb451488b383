/*
 * Shows a version line made of the version label string followed by the app's versionName from the
 * package manager.
 */
package com.zallelix.user;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zallelix.user.library.activity.BaseActivity;

/**
 * 关于我们
 * 
 */
public class MoreAboutActivity extends BaseActivity {

	private TextView mVersionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.more_about);
	}

	@Override
	protected void findView() {
		mVersionTv = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	protected void initialize() {
		try {
			mVersionTv.setText(getString(R.string.version)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
