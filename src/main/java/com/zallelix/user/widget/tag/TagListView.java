package com.zallelix.user.widget.tag;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flow of TagViews, one per Tag; a click is handed to the listener, which keeps the check state.
 */
public class TagListView extends FlowLayout {

	public interface OnTagClickListener {
		public void onTagClick(TagView tagView, Tag tag);
	}

	private OnTagClickListener mListener;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mListener = listener;
	}

	public void setTags(List<Tag> tags) {
		// Old views are removed first, so calling this again does not duplicate tags.
		removeAllViews();
		for (final Tag tag : tags) {
			final TagView view = TagView.create(getContext(), tag);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The listener is read at click time, so it can be set before or after
						// setTags.
						mListener.onTagClick(view, tag);
					}
				}
			});
			addView(view);
		}
	}
}
