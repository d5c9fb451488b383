package com.zallelix.user.widget.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zallelix.user.R;

/**
 * Text view showing one Tag: its title, its drawables and its background.
 */
public class TagView extends TextView {

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inflates R.layout.tag for the given tag.
	 */
	static TagView create(Context context, Tag tag) {
		// The root of R.layout.tag must be a TagView, or the cast fails. It is inflated without a
		// parent, so its layout params come from the parent it is added to.
		TagView view = (TagView) View.inflate(context, R.layout.tag, null);
		view.setText(tag.getTitle());
		// A 0 id leaves that side without a drawable.
		view.setCompoundDrawablesWithIntrinsicBounds(tag.getLeftDrawableResId(), 0, tag.getRightDrawableResId(), 0);
		// A 0 id keeps the background from the layout.
		if (tag.getBackgroundResId() != 0) {
			view.setBackgroundResource(tag.getBackgroundResId());
		}
		return view;
	}
}
