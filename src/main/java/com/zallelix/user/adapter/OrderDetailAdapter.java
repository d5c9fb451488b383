package com.zallelix.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zallelix.user.R;
import com.zallelix.user.library.adapter.BaseAbsAdapter;

/**
 * Adapter with an order-adapter type parameter that only inflates the detail row layout and binds
 * no data.
 */
public class OrderDetailAdapter extends BaseAbsAdapter<OrderAdapter> {

	public OrderDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_detail_item, null);
		}
		return convertView;
	}
}
