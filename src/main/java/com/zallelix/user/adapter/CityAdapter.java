/*
 * Shows each open city's name in a one-line system row layout; tapping a row passes its position
 * to the listener that was set.
 */
package com.zallelix.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.library.utils.ViewHolder;
import com.zallelix.user.listener.OnPositionClickListener;
import com.zallelix.user.model.CityResponse;

/**
 * Adapter for the open cities; a row tap reports its position to the listener.
 */
@SuppressLint("InflateParams")
public class CityAdapter extends BaseAbsAdapter<CityResponse> {

	private OnPositionClickListener listener;

	public void setListener(OnPositionClickListener listener) {
		this.listener = listener;
	}

	public CityAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and only new ones are inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		TextView name = (TextView) ViewHolder.get(convertView, android.R.id.text1);
		name.setText(mDataSource.get(position).getCity());

		// A new click listener is set on every bind, so a recycled row reports its current
		// position rather than the one it was built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps are ignored until setListener has been called.
				if (listener != null) {
					listener.onPosition(position);
				}
			}
		});
		return convertView;
	}
}
