/*
 * Reuses the banner screen's layout and views, but fills them from string resources instead of
 * intent extras, loading the HTML with no base URL.
 */
package com.zallelix.user;

/**
 * 用户协议：广告详情的页面，显示协议文字
 * 
 */
public class ProcotolActivity extends BannarActivity {

	@Override
	protected void initialize() {
		mTitleTv.setText(R.string.user_agreement);
		mWebView.loadDataWithBaseURL(null, getString(R.string.protocols), "text/html", "utf-8", null);
	}

}
