/*
 * Binds each CouponResponse to a coupon row. The coupon type fills the name view and, followed by
 * the coupons string resource, the type label. Start and limit dates go through TimeCommon with
 * the pattern "yyyy-MM-dd HH:mm:ss". Only inflation is skipped for a recycled row; child views are
 * fetched with ViewHolder.get on every bind.
 */
package com.zallelix.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelix.user.R;
import com.zallelix.user.common.TimeCommon;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.library.utils.ViewHolder;
import com.zallelix.user.model.CouponResponse;

@SuppressLint("InflateParams")
public class CouponsAdapter extends BaseAbsAdapter<CouponResponse> {

	public CouponsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.coupons_item, null);
		}
		TextView mNameTv = (TextView) ViewHolder.get(convertView, R.id.coupon_name_tv);
		TextView mMoneyTv = (TextView) ViewHolder.get(convertView, R.id.money_tv);
		TextView mTypeTv = (TextView) ViewHolder.get(convertView, R.id.type_tv);
		TextView mEndDateTv = (TextView) ViewHolder.get(convertView, R.id.end_date_tv);
		TextView mStartDateTV = (TextView) ViewHolder.get(convertView, R.id.start_date_tv);
		CouponResponse resp = mDataSource.get(position);
		mNameTv.setText(resp.getType());
		// Face value is appended as returned after the yuan sign and a space, e.g. 10 shows "￥
		// 10".
		mMoneyTv.setText("￥ " + resp.getFace_value());
		mStartDateTV.setText(TimeCommon.getDateToMms("yyyy-MM-dd HH:mm:ss", resp.getDate_start()));
		mEndDateTv.setText(TimeCommon.getDateToMms("yyyy-MM-dd HH:mm:ss", resp.getDate_limit()));
		mTypeTv.setText(resp.getType() + mContext.getResources().getString(R.string.coupons));

		return convertView;
	}
}
