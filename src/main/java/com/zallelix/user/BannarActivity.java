/*
 * Shows a title and a web page taken from the launching intent's extras "title" and "link".
 * initialize uses the views that findView binds, and the fields are protected so ProcotolActivity
 * can fill them differently.
 */
package com.zallelix.user;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zallelix.user.library.activity.BaseActivity;

/**
 * 广告详情：显示广告标题并打开其链接
 * 
 */
public class BannarActivity extends BaseActivity {

	protected TextView mTitleTv;
	protected WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.bannar);
	}

	@Override
	protected void findView() {
		mTitleTv = (TextView) findViewById(R.id.tvTitle);
		mWebView = (WebView) findViewById(R.id.web);
	}

	@Override
	protected void initialize() {
		// The screen must be started with extras; otherwise bundle is null.
		Bundle bundle = getIntent().getExtras();
		mTitleTv.setText(bundle.getString("title"));
		mWebView.loadUrl(bundle.getString("link"));
	}

}
