/*
 * Shows each AddressResponse as an address line with a marker for the default address, and reports
 * long presses by position to an optional OnPositionClickListener. It uses its own private
 * ViewHolder, filled with findViewById once per inflated row and kept as the view's tag. The
 * long-click listener is replaced on every bind, so a recycled row reports its current position.
 */
package com.zallelix.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelix.user.R;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.listener.OnPositionClickListener;
import com.zallelix.user.model.AddressResponse;

public class MeAddressAdapter extends BaseAbsAdapter<AddressResponse> {

	private  OnPositionClickListener listener;
	public MeAddressAdapter(Context context) {
		super(context);
	}
	public void setListener(OnPositionClickListener listener){
		this.listener=listener;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.me_address_item, null);
			mViewHolder.mAddressTv = (TextView) convertView.findViewById(R.id.address_tv);
			mViewHolder.mDefaultIv = (ImageView) convertView.findViewById(R.id.isDefault_iv);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		AddressResponse resp = mDataSource.get(position);
		mViewHolder.mAddressTv.setText(resp.getAddress());
		// Only the exact string "1" shows the marker; any other value uses GONE, so the marker
		// takes no space in the row.
		mViewHolder.mDefaultIv.setVisibility(resp.getIs_default().equals("1") ? View.VISIBLE : View.GONE);
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onPosition(position);
				}
				// Returning false reports the long press as not consumed, even after the listener
				// has been told.
				return false;
			}
		});
		return convertView;
	}

	private class ViewHolder {

		private TextView mAddressTv;

		private ImageView mDefaultIv;
	}

}
