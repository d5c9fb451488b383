/*
 * Draws a row of star images as a LinearLayout, one ImageView per star, each picked from full,
 * half and empty drawables by the current rating. The XML constructors read the star count, the
 * initial rating and the drawables from styled attributes and build the stars at once; update
 * rebuilds them for a new rating.
 */
package com.zallelix.user.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallelix.user.R;

public class CustomRatingBar extends LinearLayout {

	private Context mContext;
	private AttributeSet attributeSet;
	private static final int DEFAULT_MAX_STARS = 5;
	private static final float DEFAULT_RATING = 0;
	private float mCurrRating;

	private int maxStars = DEFAULT_MAX_STARS;
	private float rating;

	private int starFull;
	private int starHalf;
	private int starEmpty;

	private CustomRatingBar(Context context) {
		super(context);
	}

	public CustomRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		attributeSet = attrs;
		init();
	}

	@SuppressLint("NewApi")
	public CustomRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		attributeSet = attrs;
		init();
	}

	/**
	 * Only stores the count; the star row is rebuilt with it on the next update call.
	 */
	public void setMaxStars(int maxStars) {
		this.maxStars = maxStars;
	}

	/**
	 * Clears the existing stars first, so each call yields exactly maxStars children rather than
	 * adding another row.
	 */
	public void update(float rating) {
		this.removeAllViews();
		this.rating = rating;
		this.addView();
	}

	private void init() {
		// Reads indices 0 to 4 as star count, rating, and the full, half and empty drawables; each
		// falls back to five stars, rating 0 or the built-in star drawable when absent.
		TypedArray arr = mContext.obtainStyledAttributes(attributeSet, R.styleable.CustomRatingBar);
		this.maxStars = arr.getInt(0, DEFAULT_MAX_STARS);
		this.rating = arr.getFloat(1, DEFAULT_RATING);
		this.starFull = arr.getResourceId(2, R.drawable.star_full_ic);
		this.starHalf = arr.getResourceId(3, R.drawable.star_half_ic);
		this.starEmpty = arr.getResourceId(4, R.drawable.star_empty_ic);
		arr.recycle();
		this.addView();
	}

	private void addView() {

		// The dp_2 dimension converted to pixels and truncated, used as the left and right margin
		// of every star.
		int padding = (int) getResources().getDimension(R.dimen.dp_2);
		mCurrRating = rating;

		if (mCurrRating > maxStars) {
			mCurrRating = mCurrRating;
		}

		for (int i = 0; i < maxStars; i++) {

			ImageView img = new ImageView(mContext);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(padding, 0, padding, 0);

			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setLayoutParams(params);

			// Each star uses up one unit of the remaining rating: above 0.5 gives full, exactly
			// 0.5 half, anything else empty. For rating 3.5 and five stars the remainders 3.5,
			// 2.5, 1.5, 0.5 and -0.5 give three full, one half and one empty; a remainder of 0.3
			// gives empty, 0.7 full.
			if (mCurrRating > 0.5) {
				img.setBackgroundResource(starFull);
			} else if (mCurrRating == 0.5) {
				img.setBackgroundResource(starHalf);
			} else {
				img.setBackgroundResource(starEmpty);
			}
			mCurrRating -= 1;
			this.addView(img);

		}
	}
}
