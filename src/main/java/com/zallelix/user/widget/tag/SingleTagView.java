package com.zallelix.user.widget.tag;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flow of TagViews for single or multiple choice. In single mode a click unchecks every other tag
 * (restoring its own background) and reports isCheck true; in multiple mode it reports isCheck
 * false and the listener toggles the tag.
 */
public class SingleTagView extends FlowLayout {

	public interface OnTagClickListener {
		public void onTagClick(TagView tagView, Tag tag, boolean isCheck);
	}

	private OnTagClickListener mListener;
	private boolean mSingle;
	/**
	 * Child i is the view for mTags[i], because setTags adds exactly one view per tag, in order.
	 */
	private List<Tag> mTags;

	public SingleTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Read at click time, so the mode can change after setTags.
	 */
	public void setIsSingle(boolean single) {
		mSingle = single;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mListener = listener;
	}

	public void setTags(List<Tag> tags) {
		mTags = tags;
		removeAllViews();
		for (final Tag tag : tags) {
			final TagView view = TagView.create(getContext(), tag);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSingle) {
						for (int i = 0; i < mTags.size(); i++) {
							Tag other = mTags.get(i);
							// Compared by identity, so only the clicked tag's own object is
							// skipped.
							if (other != tag && other.isChecked()) {
								other.setChecked(false);
								// Only the other tags are reset here. The clicked tag's state and
								// look are left to the listener.
								getChildAt(i).setBackgroundResource(other.getBackgroundResId());
							}
						}
					}
					if (mListener != null) {
						// isCheck carries the mode (mSingle), not the tag's checked state.
						mListener.onTagClick(view, tag, mSingle);
					}
				}
			});
			addView(view);
		}
	}
}
