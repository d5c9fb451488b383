package com.zallelix.user.widget;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * Vertical picker: a column of texts that is dragged or flung by touch and settles with one text
 * on the middle line, drawn larger and darker. The listener hears each text that crosses the middle
 * while moving (selecting) and the one it settles on (endSelect).
 */
public class ScrollerNumberPicker extends View {

	public interface OnSelectListener {
		public void selecting(int id, String text);

		public void endSelect(int id, String text);
	}

	/**
	 * Rows that fit at the wrap-content height: 5 × 40dp = 200dp.
	 */
	private static final int SHOWN_ROWS = 5;

	private ArrayList<String> mData = new ArrayList<String>();
	private OnSelectListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private final float mRowHeight;
	private final float mTextSize;
	/** Scroll position in pixels: row i sits on the middle line at i * mRowHeight. */
	private float mOffset;
	private float mLastY;
	private int mSelected;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRowHeight = 40 * density;
		mTextSize = 16 * density;
		mScroller = new Scroller(context);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The list itself is kept, not copied. Each call moves the selection back to the first row.
	 */
	public void setData(ArrayList<String> data) {
		mData = data;
		setDefault(0);
	}

	public void setDefault(int index) {
		// Stops any settle in progress, so it cannot move the column off the new row or fire
		// endSelect.
		mScroller.forceFinished(true);
		// Clamped to 0..size-1. An empty list gives max(0, -1) = 0, a selection with no row behind
		// it.
		mSelected = Math.max(0, Math.min(index, mData.size() - 1));
		mOffset = mSelected * mRowHeight;
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mRowHeight * SHOWN_ROWS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float middle = getHeight() / 2f;
		float x = getWidth() / 2f;
		for (int i = 0; i < mData.size(); i++) {
			// Row i sits exactly on the middle when mOffset is i * mRowHeight.
			float y = middle + i * mRowHeight - mOffset;
			// Rows more than a row past either edge are skipped. Rows just outside still draw, so
			// partly visible text appears while scrolling.
			if (y < -mRowHeight || y > getHeight() + mRowHeight) {
				continue;
			}
			boolean selected = i == mSelected;
			mPaint.setTextSize(selected ? mTextSize * 1.25f : mTextSize);
			mPaint.setColor(selected ? Color.BLACK : Color.GRAY);
			// Moving by half of ascent plus descent centres the glyphs on y rather than setting
			// them on the baseline.
			canvas.drawText(mData.get(i), x, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
		mPaint.setColor(Color.LTGRAY);
		// The two lines frame the middle row, half a row above and below the centre.
		canvas.drawLine(0, middle - mRowHeight / 2, getWidth(), middle - mRowHeight / 2, mPaint);
		canvas.drawLine(0, middle + mRowHeight / 2, getWidth(), middle + mRowHeight / 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data the touch is not consumed and goes on to the parent.
		if (mData.isEmpty()) {
			return false;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = event.getY();
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving down (y growing) lowers the offset, which brings earlier rows toward
			// the middle.
			moveTo(mOffset + mLastY - event.getY());
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocity.computeCurrentVelocity(1000);
			// A fling travels a quarter of a second at the release speed, then snaps to a row.
			float target = mOffset - mVelocity.getYVelocity() / 4;
			// For example, with 80px rows, offset 160 and velocity -1200 px/s, the target is 160 +
			// 300 = 460, which gives round(5.75) = row 6, then clamped to the last index.
			int row = Math.max(0, Math.min(Math.round(target / mRowHeight), mData.size() - 1));
			// Settles over 400 ms. The int casts drop fractions of a pixel; computeScroll puts the
			// offset exactly on the row at the end.
			mScroller.startScroll(0, (int) mOffset, 0, (int) (row * mRowHeight - mOffset), 400);
			// Released on every up or cancel, so the next gesture obtains a fresh tracker.
			mVelocity.recycle();
			mVelocity = null;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// The early return when idle makes endSelect fire once per settle, not on every frame.
		if (mScroller.isFinished()) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			moveTo(mScroller.getCurrY());
		}
		if (mScroller.isFinished()) {
			// getCurrY is an int, so the offset is snapped exactly onto the selected row.
			mOffset = mSelected * mRowHeight;
			if (mListener != null) {
				mListener.endSelect(mSelected, mData.get(mSelected));
			}
		}
		// Asks for another frame, in which the scroller advances again.
		invalidate();
	}

	/**
	 * Moves the column within its ends and tells the listener when another row reaches the middle.
	 */
	private void moveTo(float offset) {
		// Clamped to 0..(size - 1) * mRowHeight, so neither end of the list can be pulled past the
		// middle.
		mOffset = Math.max(0, Math.min(offset, (mData.size() - 1) * mRowHeight));
		// The row nearest the middle is selected. The choice switches halfway between two rows.
		int row = Math.round(mOffset / mRowHeight);
		if (row != mSelected) {
			mSelected = row;
			if (mListener != null) {
				mListener.selecting(row, mData.get(row));
			}
		}
		invalidate();
	}
}
