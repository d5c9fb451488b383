/*
 * Renders OrderResponse items as order rows with nickname, header image, unread-message badge,
 * rating, service name, relative time, price, state label and pay-status button, and wires three
 * tap targets per row. Taps on the header image open CommunicationActivity after saving the
 * order's coordinates and call flag into DbConfig. Taps on the pay button go to the
 * OnPositionClickListener, and taps elsewhere on the row open OrderDetailActivity. All listeners
 * are reattached on every bind, so each acts on the order currently shown in a recycled row.
 */
package com.zallelix.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zallelix.user.CommunicationActivity;
import com.zallelix.user.OrderDetailActivity;
import com.zallelix.user.R;
import com.zallelix.user.common.TimeCommon;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.library.utils.ViewHolder;
import com.zallelix.user.listener.OnPositionClickListener;
import com.zallelix.user.model.OrderResponse;
import com.zallelix.user.widget.ShadowDismissPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;

@SuppressLint("InflateParams")
public class OrderAdapter extends BaseAbsAdapter<OrderResponse> {

	/**
	 * Optional receiver of pay-button taps; while null, those taps do nothing.
	 */
	private OnPositionClickListener listener;

	public void setListener(OnPositionClickListener listener) {
		this.listener = listener;
	}

	private Context context;

	/**
	 * Created once per adapter from the given context; the header-image tap writes latitude,
	 * longitude and the can-tel flag into it before opening the chat screen.
	 */
	private DbConfig config;

	private ShadowDismissPopupWindow mPopWindow;

	public OrderAdapter(Context context) {
		super(context);
		this.context = context;
		config = new DbConfig(context);
	}

	private void closePop() {
		if (mPopWindow.isShowing())
			mPopWindow.dismiss();
	}

	/**
	 * Drops trailing zeros and keeps at most two decimals: 12.50 gives "12.5", 12.0 gives "12",
	 * 3.456 gives "3.46".
	 */
	private String format(double num) {
		NumberFormat formatter = new DecimalFormat("0.##");
		return formatter.format(num);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.order_item, null);
			holder.icon = (ImageView) ViewHolder.get(convertView, R.id.imageView);
			holder.number = (TextView) ViewHolder.get(convertView, R.id.tv_number);
			holder.name = (TextView) ViewHolder.get(convertView, R.id.tv_order_name);
			holder.bar = (RatingBar) ViewHolder.get(convertView, R.id.app_ratingbar);
			holder.skill = (TextView) ViewHolder.get(convertView, R.id.tv_order_skill);
			holder.time = (TextView) ViewHolder.get(convertView, R.id.tv_order_time);
			holder.price = (TextView) ViewHolder.get(convertView, R.id.tv_order_price);
			holder.state = (TextView) ViewHolder.get(convertView, R.id.tv_order_state);
			holder.mPayStatusBtn = (TextView) ViewHolder.get(convertView, R.id.pay_status_btn);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		final OrderResponse rsp = mDataSource.get(position);
		holder.name.setText(rsp.getNickname());
		ImageLoader.getInstance().displayImage(rsp.getHeader(), holder.icon);
		// Only the exact text "0" hides the badge; any other count, such as "3", is shown as
		// given.
		if (rsp.getUnread_msg_count().equals("0")) {
			holder.number.setVisibility(View.GONE);
		} else {
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setText(rsp.getUnread_msg_count());
		}
		// Same 0 to 100 scale as the list rating: "60" becomes 60*5/100 = 3.0 stars.
		holder.bar.setRating(Float.valueOf(rsp.getStar()) * 5 / 100);
		holder.skill.setText(rsp.getService_name());

		// An empty date shows no time, not that of the order a recycled row showed before.
		holder.time.setText("");
		if (!TextUtils.isEmpty(rsp.getData())) {
			holder.time.setText(TimeCommon.timeCounter(TimeCommon.getDateToMm("yyyy-MM-dd HH:mm:ss", rsp.getData())));
		}
		// A price of exactly zero is treated as not yet set and shows the pending text instead of
		// an amount.
		if (rsp.getPrice() == 0) {
			holder.price.setText(Html.fromHtml(TimeCommon.showHTML("待定")));
		} else {
			holder.price.setText(format(rsp.getPrice()) + Html.fromHtml(TimeCommon.showHTML("元")));
		}
		// An empty or unlisted state code shows no state text; a non-numeric code throws
		// NumberFormatException.
		holder.state.setText("");
		if (!TextUtils.isEmpty(rsp.getState())) {
			int flag = Integer.parseInt(rsp.getState());
			switch (flag) {
			case 100:// 已经取消或者关闭
				holder.state.setText("订单取消");
				break;
			case 5:// 服务完成
				holder.state.setText("服务完成");
				break;
			case 4:// 服务开始
				holder.state.setText("服务开始");
				break;
			case 3:// 成交
				holder.state.setText("成交");
				break;
			case 2:// 已抢
				holder.state.setText("已抢");
				break;
			case 1:// 发布
				holder.state.setText("待抢");
				break;
			}
		}
		/**
		 * 订单支付状态转换
		 */
		if (rsp.getPay_state().equals("0")) {
			// An unpaid order shows the pay button only once a price is set. The paid branch drops
			// the unpaid padding and background, which a recycled row may carry.
			if (rsp.getPrice() > 0.0) {
				holder.mPayStatusBtn.setVisibility(View.VISIBLE);
				holder.mPayStatusBtn.setText(R.string.undone_payments);
				holder.mPayStatusBtn.setPadding(20, 15, 20, 15);
				holder.mPayStatusBtn.setBackgroundResource(R.drawable.order_status_undone_bg);
				holder.mPayStatusBtn.setTextColor(mContext.getResources().getColor(R.color.title_bg));
			} else {
				holder.mPayStatusBtn.setVisibility(View.GONE);
			}
		} else {
			holder.mPayStatusBtn.setVisibility(View.VISIBLE);
			holder.mPayStatusBtn.setText(R.string.once);
			holder.mPayStatusBtn.setPadding(0, 0, 0, 0);
			holder.mPayStatusBtn.setBackgroundResource(0);
			holder.mPayStatusBtn.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
		}
		// Final copy so the header-image listener can reset this row's badge when tapped.
		final HolderView view = holder;
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens for an order with an empty order id. Otherwise the chat screen
				// gets getId() as "orderid" and the whole response serialized under "orderRsp".
				if (!TextUtils.isEmpty(rsp.getOrder_id())) {
					Intent intent = new Intent(context, CommunicationActivity.class);
					intent.putExtra("orderid", rsp.getId());
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderRsp", rsp);
					intent.putExtras(bundle);
					config.setLat(rsp.getLatitude());
					config.setLng(rsp.getLongitude());
					config.setIsTel(rsp.getCan_tel());
					// Only the badge view is reset; rsp keeps its unread count, so a later bind
					// shows the count it holds.
					view.number.setText("0");
					view.number.setVisibility(View.GONE);
					context.startActivity(intent);
				}
			}
		});
		// Reports the position bound in this call, letting the listener look up the order to pay.
		holder.mPayStatusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onPosition(position);
				}
			}
		});
		// Opens the detail screen with the order id, service name and pay state as extras.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("orderid", rsp.getId());
				intent.putExtra("skill", rsp.getService_name());
				intent.putExtra("paystate", rsp.getPay_state());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class HolderView {

		private ImageView icon;

		private TextView number;

		private TextView name;

		private TextView skill;

		private TextView time;

		private TextView price;

		private TextView state;

		private RatingBar bar;

		private TextView mPayStatusBtn;

	}

}
