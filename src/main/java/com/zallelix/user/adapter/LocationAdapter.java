/*
 * Lists LocationResponse items as name-and-address rows and reports row taps by position to an
 * optional OnPositionClickListener. getView keeps the row's TextViews in a HolderView stored as
 * the view's tag, and attaches a new click listener on every bind. As a result, the reported
 * position belongs to the item now shown in a recycled row, not the one the view first held.
 */
package com.zallelix.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelix.user.R;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.library.utils.ViewHolder;
import com.zallelix.user.listener.OnPositionClickListener;
import com.zallelix.user.model.LocationResponse;

@SuppressLint("InflateParams")
public class LocationAdapter extends BaseAbsAdapter<LocationResponse> {

	/**
	 * May stay null, in which case taps do nothing. It can be set or replaced after binding, since
	 * the click handler reads the field at tap time.
	 */
	private OnPositionClickListener listener;

	public void setListener(OnPositionClickListener listener) {
		this.listener = listener;
	}

	public LocationAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;

		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.order_location_item, null);
			holder.name = (TextView) ViewHolder.get(convertView, R.id.tv_location_name);
			holder.address = (TextView) ViewHolder.get(convertView, R.id.tv_location_address);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		final LocationResponse rsp = mDataSource.get(position);
		holder.name.setText(rsp.getName());
		holder.address.setText(rsp.getAddress());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onPosition(position);
				}
			}
		});
		return convertView;
	}

	class HolderView {

		private TextView name;

		private TextView address;
	}
}
