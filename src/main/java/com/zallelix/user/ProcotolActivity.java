package com.zallelix.user;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zallelix.user.library.activity.BaseActivity;

/**
 * 用户协议
 * 
 */
public class ProcotolActivity extends BaseActivity {

	private TextView mTitleTv;
	private WebView mWebView;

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
		mTitleTv.setText(R.string.user_agreement);
		mWebView.loadDataWithBaseURL(null, getString(R.string.protocols), "text/html", "utf-8", null);
	}

}
