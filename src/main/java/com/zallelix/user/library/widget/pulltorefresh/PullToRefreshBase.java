/*
 * Lays out a header label, the refreshable view and a footer label from top to bottom, and watches
 * vertical drags itself. onInterceptTouchEvent takes the gesture from the child once checkPull has
 * chosen a direction; onTouchEvent then updates the label and, on a release past the threshold,
 * sets mRefreshing and calls the listener. mRefreshing blocks new pulls until onRefreshComplete
 * clears it.
 */
package com.zallelix.user.library.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelix.user.R;

/**
 * Vertical container around one refreshable view: dragging down while the view is at its top, or
 * up while it is at its bottom, shows a text line and, once released far enough, asks the listener
 * to refresh or load more. onRefreshComplete hides the line again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * These are bit flags: MODE_BOTH is the other two or-ed together, and checkPull tests each bit
	 * with &.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;

	/**
	 * Both callbacks take no arguments; the caller knows which view it registered on.
	 */
	public static interface OnRefreshListener2 {
		public void onPullDownToRefresh();

		public void onPullUpToRefresh();
	}

	protected T mRefreshableView;
	private TextView mHeader, mFooter;
	private OnRefreshListener2 mListener;
	private int mMode = MODE_BOTH;
	private int mTouchSlop, mThreshold;
	private float mDownY;
	/** 0 while not pulling, else the MODE_ bit of the direction being pulled. */
	private int mPulling;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The release distance is 60 dp; on a density-2 screen that is 120 px.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = newLabel(context);
		mFooter = newLabel(context);
		// This runs inside the base constructor, before the subclass's own field initialisers, so
		// createRefreshableView must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView newLabel(Context context) {
		TextView label = new TextView(context);
		// Relies on init having set mThreshold first, which makes the padding a quarter of it: 15
		// dp above and below.
		int pad = mThreshold / 4;
		label.setPadding(0, pad, 0, pad);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	/**
	 * Starts a pull once the finger has moved past the touch slop in a direction the view is ready
	 * for.
	 */
	private void checkPull(float y) {
		float dy = y - mDownY;
		// While a refresh is running no new pull starts, so a second request cannot begin before
		// onRefreshComplete.
		if (mRefreshing) {
			return;
		}
		// Example with a 16 px slop: a 20 px drag down while the view is at its top starts a pull
		// down, while a 10 px drag starts nothing.
		if (dy > mTouchSlop && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
			mPulling = MODE_PULL_DOWN_TO_REFRESH;
		} else if (dy < -mTouchSlop && (mMode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
			mPulling = MODE_PULL_UP_TO_REFRESH;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mPulling == 0) {
			checkPull(ev.getY());
		}
		// Returning true once a pull has started takes the rest of the gesture from the child,
		// which then receives ACTION_CANCEL.
		return mPulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == 0) {
				checkPull(ev.getY());
			}
			if (mPulling != 0) {
				boolean down = mPulling == MODE_PULL_DOWN_TO_REFRESH;
				// With a 120 px threshold, a 100 px pull shows the pull label and a 130 px pull
				// shows the release label.
				boolean far = Math.abs(ev.getY() - mDownY) > mThreshold;
				TextView label = down ? mHeader : mFooter;
				label.setVisibility(VISIBLE);
				if (down) {
					label.setText(far ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				} else {
					label.setText(far ? R.string.pull_to_load_release_label : R.string.pull_to_load_pull_label);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real lift past the threshold refreshes. A CANCEL, or a lift short of the
			// threshold, hides the labels unless a refresh is already running.
			if (mPulling != 0 && ev.getAction() == MotionEvent.ACTION_UP
					&& Math.abs(ev.getY() - mDownY) > mThreshold) {
				// Set before the listener is called, so any pull during the request is ignored
				// until the owner calls onRefreshComplete, as OrderFragment does on both reply and
				// failure.
				mRefreshing = true;
				if (mPulling == MODE_PULL_DOWN_TO_REFRESH) {
					mHeader.setText(R.string.pull_to_refresh_refreshing_label);
					if (mListener != null) {
						mListener.onPullDownToRefresh();
					}
				} else {
					mFooter.setText(R.string.pull_to_load_loading_label);
					if (mListener != null) {
						mListener.onPullUpToRefresh();
					}
				}
			} else if (!mRefreshing) {
				onRefreshComplete();
			}
			mPulling = 0;
			break;
		}
		// Consumes every event, so this view keeps receiving the gesture it started.
		return true;
	}
}
