package com.zallelix.user.library.widget.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scrolling container that lays every row of its adapter out in one column and lays them out
 * again whenever the adapter's data changes.
 */
public class WaterView extends ScrollView {

	/**
	 * Told after the rows were laid out again from the adapter.
	 */
	public static interface OnResetViewDataListener {
		public void onResetViewData();
	}

	private final LinearLayout mColumn;
	private Adapter mAdapter;
	private OnResetViewDataListener mResetListener;
	private boolean mPaused;
	private boolean mChangedWhilePaused;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	public WaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColumn = new LinearLayout(context);
		mColumn.setOrientation(LinearLayout.VERTICAL);
		addView(mColumn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Height of the laid-out column, i.e. of all rows together.
	 */
	public int getMaxCloumnHeight() {
		return mColumn.getHeight();
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		resetViews();
	}

	public void setOnResetViewDataListener(OnResetViewDataListener listener) {
		mResetListener = listener;
	}

	/**
	 * Data changes after onPause are laid out at the next onResume.
	 */
	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
		if (mChangedWhilePaused) {
			resetViews();
		}
	}

	private void resetViews() {
		if (mPaused) {
			mChangedWhilePaused = true;
			return;
		}
		mChangedWhilePaused = false;
		mColumn.removeAllViews();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				mColumn.addView(mAdapter.getView(i, null, mColumn));
			}
		}
		if (mResetListener != null) {
			mResetListener.onResetViewData();
		}
	}
}
