/*
 * Binds each ShopResponse in the data source to a recycled or newly inflated order_detail_item
 * row, fetching the two TextViews through ViewHolder.get on every bind.
 */
package com.zallelix.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelix.user.R;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.library.utils.ViewHolder;
import com.zallelix.user.model.ShopResponse;

/**
 * Product rows of an order: name and sale price.
 */
public class OrderDetailAdapter extends BaseAbsAdapter<ShopResponse> {

	public OrderDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_detail_item, null);
		}
		// The sale price is appended as returned, with the yuan suffix and no rounding: a value of
		// 25.5 shows "25.5元".
		ShopResponse product = mDataSource.get(position);
		((TextView) ViewHolder.get(convertView, R.id.tv_name)).setText(product.getName());
		((TextView) ViewHolder.get(convertView, R.id.tv_price)).setText(product.getSale_price() + "元");
		return convertView;
	}
}
