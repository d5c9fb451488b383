package com.zallelix.user.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Retry countdown: on the main thread the listener gets the milliseconds left right after the start and
 * every second, then 0 once isTryAgain() is true again.
 */
public class SendAuthCodeCommon {

	public interface OnTimingChangeListener {
		void onTimingChange(long milliseconds);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final OnTimingChangeListener mListener;
	private long mMaxTryAgainTime = 60000;
	private long mLeft;
	private boolean mTryAgain = true;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// mLeft drops 1000 per tick. With 60000 the listener sees 60000, 59000 … 1000, then 0
			// about 60 s after the start. With 2500 it sees 2500, 1500, 500, then 0.
			if (mLeft > 0) {
				mListener.onTimingChange(mLeft);
				mLeft -= 1000;
				mHandler.postDelayed(this, 1000);
			} else {
				mTryAgain = true;
				mListener.onTimingChange(0);
			}
		}
	};

	public SendAuthCodeCommon(OnTimingChangeListener listener) {
		mListener = listener;
	}

	public void setMaxTryAgainTime(long milliseconds) {
		mMaxTryAgainTime = milliseconds;
	}

	public void startCountdown() {
		// Removing a pending tick first keeps a restart from running two countdowns at once.
		mHandler.removeCallbacks(mTick);
		mTryAgain = false;
		mLeft = mMaxTryAgainTime;
		mHandler.post(mTick);
	}

	public void cancelCountdown() {
		// Stops without a final onTimingChange(0), so the caller resets its own display.
		mHandler.removeCallbacks(mTick);
		mTryAgain = true;
	}

	public boolean isTryAgain() {
		return mTryAgain;
	}
}
