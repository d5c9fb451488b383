/*
 * Makes a LinearLayout behave as a pressable tile: touching shrinks it to 95% around its centre,
 * and releasing grows it back. A quick release reports a click, while holding for one second
 * vibrates and reports a long press instead. The down event posts a delayed runnable on a Handler;
 * the runnable sets the shared isLong flag, which the up event checks before calling the click
 * listener, and up or cancel removes the pending runnable.
 */
package com.zallelix.user.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

@SuppressLint({ "DrawAllocation", "Recycle" })
public class HomeLayout extends LinearLayout {
	private OnHomeLayoutListener listener;
	private OnHomeLongLayoutListener longListener;
	private Boolean isLong;
	private Handler mHandler = new Handler();
	private Vibrator mVibrator;

	public HomeLayout(Context context) {
		super(context);
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); // 震动
	}

	public HomeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both animations keep their end state through setFillAfter, so the view stays at 95%
		// until the scale-up runs.
		Animation scaleDown = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		Animation scaleUp = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleDown.setDuration(200);
		scaleDown.setFillAfter(true);
		scaleUp.setDuration(200);
		scaleUp.setFillAfter(true);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reset on every press so an earlier long press does not suppress this tap; the
			// runnable fires 1000 ms later unless up or cancel removes it first.
			isLong = false;
			mHandler.postDelayed(mLongClickRunnable, 1000);
			startAnimation(scaleDown);
			break;

		case MotionEvent.ACTION_UP:
			startAnimation(scaleUp);
			invalidate();
			if (listener != null && !isLong) {
				listener.onClick(this);
			}

			mHandler.removeCallbacks(mLongClickRunnable);
			break;
		// A cancelled gesture restores the size and drops the pending long press but reports no
		// click.
		case MotionEvent.ACTION_CANCEL:
			startAnimation(scaleUp);
			mHandler.removeCallbacks(mLongClickRunnable);
			break;

		}
		// Consuming every event, including down, is what keeps the later up and cancel events
		// arriving here.
		return true;
	}

	private Runnable mLongClickRunnable = new Runnable() {

		@Override
		public void run() {
			isLong = true;
			mVibrator.vibrate(50);
			if (longListener != null) {
				longListener.onClick();
			}
		}
	};

	public void setOnClickListener(OnHomeLayoutListener l) {
		this.listener = l;
	}

	public void setOnClickLongListener(OnHomeLongLayoutListener l) {
		this.longListener = l;
	}

	public interface OnHomeLayoutListener {
		public void onClick(View v);
	}

	public interface OnHomeLongLayoutListener {
		public void onClick();
	}
}
