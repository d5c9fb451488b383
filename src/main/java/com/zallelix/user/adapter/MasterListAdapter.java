/*
 * Lists MasterResponse items as rows with avatar, nickname, distance, average price, order count
 * and rating, and opens MasterDetailActivity for a tapped row. The CategoryResponse given at
 * construction supplies a fallback avatar for masters without one. Child views are cached in a
 * HolderView kept as the row's tag, and the click listener is reattached on each bind so it
 * captures the master currently shown. The stored context launches the detail screen and must be a
 * BaseActivity.
 */
package com.zallelix.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zallelix.user.MasterDetailActivity;
import com.zallelix.user.R;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.library.utils.ViewHolder;
import com.zallelix.user.model.CategoryResponse;
import com.zallelix.user.model.MasterResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("InflateParams")
public class MasterListAdapter extends BaseAbsAdapter<MasterResponse> {

	private Context context;

	private CategoryResponse categoryRsp;

	public MasterListAdapter(Context context, CategoryResponse categoryRsp) {
		super(context);
		this.context = context;
		this.categoryRsp = categoryRsp;
	}

	@Override
	public void clear() {
		super.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.master_list_items, null);
			holder.icon = (ImageView) ViewHolder.get(convertView, R.id.imageView);
			holder.name = (TextView) ViewHolder.get(convertView, R.id.tv_master_name);
			holder.distance = (TextView) ViewHolder.get(convertView, R.id.tv_master_distance);
			holder.price = (TextView) ViewHolder.get(convertView, R.id.tv_master_price);
			holder.bar = (RatingBar) ViewHolder.get(convertView, R.id.app_ratingbar);
			holder.order_count = (TextView) ViewHolder.get(convertView, R.id.tv_master_order_count);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		final MasterResponse master = mDataSource.get(position);
		Log.i("Jordan", "ICON:" + master.getHeader());
		Log.i("Jordan", "categoryRsp ICON:" + (categoryRsp == null ? null : categoryRsp.getName()));
		// The fallback header is written into the master object itself, so it stays in the data
		// source and later binds find a non-empty header. It applies only when the category also
		// has a non-empty header.
		if (master.getHeader().equals("") && categoryRsp != null && !categoryRsp.getHeader().equals("")) {
			master.setHeader(categoryRsp.getHeader());
		}
		ImageLoader.getInstance().displayImage(master.getHeader(), holder.icon);
		holder.name.setText(master.getNickname());
		// Distance is shown in metres below 1000 and in whole kilometres from 1000 up, both
		// truncated by the int cast: 999.7 shows 999 metres, 1999 shows 1 km, 2500 shows 2 km.
		float distance = Float.valueOf(master.getDistance());
		if (distance >= 1000) {
			holder.distance.setText("距您" + ((int) (distance / 1000)) + "千米");
		} else {
			holder.distance.setText("距您" + (int) distance + "米");
		}
		holder.price.setText("均价 " + master.getPrice() + "元");
		holder.order_count.setText("订单" + master.getOrder_count() + "个");
		// Star is scaled by 5/100 onto the five-star bar, so "80" gives 4.0 and "100" gives a full
		// 5.0.
		holder.bar.setRating(Float.valueOf(master.getStar()) * 5 / 100);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The detail screen receives craftid, price and shopname in a Bundle. Because of
				// the cast below, a tap throws ClassCastException unless the adapter was built
				// with a BaseActivity.
				Bundle bundle = new Bundle();
				bundle.putString("craftid", master.getCraftid());
				bundle.putString("price", master.getPrice());
				bundle.putString("shopname", master.getShopName());
				((BaseActivity) context).startIntent(MasterDetailActivity.class, bundle);
			}
		});
		return convertView;
	}

	class HolderView {

		private ImageView icon;

		private TextView name;

		private TextView distance;

		private TextView order_count;

		private TextView price;

		private RatingBar bar;
	}
}
