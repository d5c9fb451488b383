/*
 * Turns CommentResponse items into review rows showing author, time, text, star rating and tag
 * chips. getView inflates the row only when no recycled view is given and keeps its child views in
 * a HolderView stored as the view's tag. It then fills them from the item at the position, with
 * getTag turning the comma-separated tag string into Tag objects for the TagListView.
 */
package com.zallelix.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zallelix.user.R;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.library.utils.ViewHolder;
import com.zallelix.user.model.CommentResponse;
import com.zallelix.user.widget.tag.Tag;
import com.zallelix.user.widget.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CommentAdapter extends BaseAbsAdapter<CommentResponse> {

	public CommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.evaluation_list_item, null);
			holder.name = (TextView) ViewHolder.get(convertView, R.id.tv_comment_name);
			holder.time = (TextView) ViewHolder.get(convertView, R.id.tv_comment_time);
			holder.content = (TextView) ViewHolder.get(convertView, R.id.tv_comment_content);
			holder.bar = (RatingBar) ViewHolder.get(convertView, R.id.app_ratingbar);
			holder.tag = (TagListView) ViewHolder.get(convertView, R.id.tagview);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		CommentResponse rsp = mDataSource.get(position);
		holder.name.setText(rsp.getName());
		holder.time.setText(rsp.getCreate_time());
		holder.content.setText(rsp.getContent());
		// Star level arrives as text and is parsed with Float.valueOf, so "4.5" fills four and a
		// half stars; non-numeric text throws NumberFormatException.
		holder.bar.setRating(Float.valueOf(rsp.getStar_level()));
		holder.tag.setTags(getTag(rsp.getTag()));
		return convertView;
	}

	private List<Tag> getTag(String tags) {
		List<Tag> list = new ArrayList<Tag>();
		// Splitting "clean,,polite" gives an empty middle piece, which is skipped, leaving two
		// tags in input order; spaces around a title are kept.
		String[] titles = tags.split(",");
		for (String title : titles) {
			if (!TextUtils.isEmpty(title)) {
				Tag tag = new Tag();
				tag.setTitle(title);
				list.add(tag);
			}
		}
		return list;
	}

	class HolderView {

		private TextView name;

		private TextView time;

		private TextView content;

		private RatingBar bar;

		private TagListView tag;
	}
}
