/*
 * Fills rows of the coupons_invalid_item layout from CouponResponse items, binding the same fields
 * in the same way as the valid-coupon list: type as name and type label, face value after a yuan
 * sign, and both dates formatted by TimeCommon. Views are looked up with ViewHolder.get on each
 * call rather than kept in a holder object.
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
public class CouponsInvalidAdapter extends BaseAbsAdapter<CouponResponse> {

	public CouponsInvalidAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.coupons_invalid_item, null);
		}
		TextView mNameTv = (TextView) ViewHolder.get(convertView, R.id.coupon_name_tv);
		TextView mMoneyTv = (TextView) ViewHolder.get(convertView, R.id.money_tv);
		TextView mTypeTv = (TextView) ViewHolder.get(convertView, R.id.type_tv);
		TextView mEndDateTv = (TextView) ViewHolder.get(convertView, R.id.end_date_tv);
		TextView mStartDateTV = (TextView) ViewHolder.get(convertView, R.id.start_date_tv);
		CouponResponse resp = mDataSource.get(position);
		mNameTv.setText(resp.getType());
		// No rounding or formatting here: the value is concatenated as returned, e.g. 5.5 shows "￥
		// 5.5".
		mMoneyTv.setText("￥ " + resp.getFace_value());
		mStartDateTV.setText(TimeCommon.getDateToMms("yyyy-MM-dd HH:mm:ss", resp.getDate_start()));
		mEndDateTv.setText(TimeCommon.getDateToMms("yyyy-MM-dd HH:mm:ss", resp.getDate_limit()));
		mTypeTv.setText(resp.getType() + mContext.getResources().getString(R.string.coupons));

		return convertView;
	}
}
