/*
 * Pull-to-refresh wrapper for a WaterView built by createRefreshableView; the readiness checks
 * compare its vertical scroll with its tallest column, and adapter, listener and pause/resume
 * calls are passed straight to it.
 */
package com.zallelix.user.library.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Adapter;

public class PullToRefreshWaterView extends
		PullToRefreshBase<WaterView> {
	public PullToRefreshWaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshWaterView(Context context, int mode) {
		super(context, mode);
	}

	public PullToRefreshWaterView(Context context) {
		super(context);
	}

	@Override
	protected WaterView createRefreshableView(Context context,
			AttributeSet attrs) {
		return new WaterView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullDown() {
		Log.e("PullToRefresh", "refreshableView.getScrollY()：" +  mRefreshableView.getScrollY());
		return  mRefreshableView.getScrollY() <= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		// Ready at the bottom once the scroll reaches the tallest column minus the visible height;
		// e.g. a 2000px column in an 800px view is ready at scrollY 1200 or more.
		return mRefreshableView.getScrollY() >= (mRefreshableView.getMaxCloumnHeight() - mRefreshableView.getHeight());
	}
	
	public void setOnResetViewDataListener(WaterView.OnResetViewDataListener pListener) {
		mRefreshableView.setOnResetViewDataListener(pListener);
	}
	
	public void setAdapter(Adapter pAdapter) {
		mRefreshableView.setAdapter(pAdapter);
	}
	
	public void onPause() {
		mRefreshableView.onPause();
	}
	
	public void onResume() {
		mRefreshableView.onResume();
	}
	
}
