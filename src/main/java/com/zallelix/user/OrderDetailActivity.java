/*
 * Loads one order through TradeBiz and redraws it in showOrder, whose state and pay flags decide
 * which of the pay, recover and rate buttons appear. Before each call, addRequestCode tags the
 * request so that onResponse's switch can tell detail, pay and recover replies apart. A successful
 * payment, a restored order and broadcast 707 all reload the detail through getDetail.
 */
package com.zallelix.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelix.user.adapter.OrderDetailAdapter;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.model.OrderResponse;
import com.zallelix.user.model.ShopResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order: master, address, time, price, state and products. An unpaid priced order can be
 * paid, a cancelled one restored, and a finished one rated.
 */
public class OrderDetailActivity extends BaseActivity implements OnHttpListener, View.OnClickListener {

	/**
	 * Request tags: each TradeBiz call must be preceded by addRequestCode with one of these, or
	 * onResponse cannot route the reply.
	 */
	private static final int HTTP_GET_DETAIL = 0, HTTP_PAY = 1, HTTP_RECOVER = 2;
	private ImageView mHeaderIv;
	private TextView mTitleTv, mNameTv, mAddressTv, mTimeTv, mPriceTv, mStateTv, mPayStateTv;
	private View mPayBtn, mRecoverBtn, mEvaluationBtn;
	private ListView mListView;
	private OrderDetailAdapter mAdapter;
	private TradeBiz mTrade;
	/**
	 * s_id is null until a detail reply arrives and is then passed to the rating screen.
	 */
	private String orderid, s_id;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.order_detail);
	}

	@Override
	protected void findView() {
		mTitleTv = (TextView) findViewById(R.id.tvTitle);
		mHeaderIv = (ImageView) findViewById(R.id.imageView);
		mNameTv = (TextView) findViewById(R.id.tv_order_name);
		mAddressTv = (TextView) findViewById(R.id.tv_order_address);
		mTimeTv = (TextView) findViewById(R.id.tv_order_time);
		mPriceTv = (TextView) findViewById(R.id.tv_order_price);
		mStateTv = (TextView) findViewById(R.id.tv_order_state);
		mPayStateTv = (TextView) findViewById(R.id.tv_pay_state);
		mListView = (ListView) findViewById(R.id.listView);
		mPayBtn = findViewById(R.id.pay_status_btn);
		mRecoverBtn = findViewById(R.id.recover_btn);
		mEvaluationBtn = findViewById(R.id.evaluation_btn);
		mPayBtn.setOnClickListener(this);
		mRecoverBtn.setOnClickListener(this);
		mEvaluationBtn.setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		orderid = getIntent().getStringExtra("orderid");
		mTitleTv.setText(getIntent().getStringExtra("skill"));
		// The pay state from the extras shows until the detail reply arrives; showOrder then
		// overwrites it.
		mPayStateTv.setText("0".equals(getIntent().getStringExtra("paystate")) ? R.string.not_pay : R.string.has_pay);
		mAdapter = new OrderDetailAdapter(this);
		mListView.setAdapter(mAdapter);
		mTrade = new TradeBiz(this);
		mTrade.setHttpListener(this);
		getDetail();
	}

	private void getDetail() {
		mTrade.addRequestCode(HTTP_GET_DETAIL);
		mTrade.getOrderDetails(orderid, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_status_btn:
			// Pay way 0 is 微信支付 (pay_method 2), 1 is 支付宝 (pay_method 1).
			new AlertDialog.Builder(this).setItems(R.array.choose_payway_arrays,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mTrade.addRequestCode(HTTP_PAY);
							mTrade.changeOrderState(orderid, String.valueOf(2 - which));
						}
					}).show();
			break;
		case R.id.recover_btn:
			mTrade.addRequestCode(HTTP_RECOVER);
			mTrade.recoveryOrder(orderid);
			break;
		case R.id.evaluation_btn:
			Bundle bundle = new Bundle();
			bundle.putString("orderid", orderid);
			bundle.putString("s_id", s_id);
			startIntent(EvaluationActivity.class, bundle);
			break;
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		switch (requestCode) {
		case HTTP_GET_DETAIL:
			if (response instanceof String) {
				try {
					JSONObject j = new JSONObject(response.toString());
					showOrder(new OrderResponse(j));
					// Read after showOrder; it supplies the specialty id that the rate button
					// sends.
					s_id = j.optString("specialty_id");
					List<ShopResponse> products = new ArrayList<ShopResponse>();
					JSONArray array = j.optJSONArray("products");
					// A missing products array yields an empty list, so the product rows are
					// cleared.
					for (int i = 0; array != null && i < array.length(); i++) {
						products.add(new ShopResponse(array.getJSONObject(i)));
					}
					// Clearing before update makes each reload replace the rows rather than append
					// to them.
					mAdapter.clear();
					mAdapter.update(products);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case HTTP_PAY:
			// The reply is the order's pay state after the call: 0 means still unpaid.
			if (response instanceof Integer) {
				if ((Integer) response == 0) {
					ToastUtil.show(this, R.string.not_pay);
				} else {
					ToastUtil.show(this, R.string.has_pay);
					// Reloading after a payment refreshes the pay state and hides the pay button.
					getDetail();
				}
			}
			break;
		case HTTP_RECOVER:
			if (response instanceof Boolean && (Boolean) response) {
				getDetail();
			}
			break;
		}
	}

	private void showOrder(OrderResponse order) {
		ImageLoader.getInstance().displayImage(order.getHeader(), mHeaderIv);
		mNameTv.setText(order.getNickname());
		mAddressTv.setText(order.getAddress());
		mTimeTv.setText(order.getData());
		// A zero price shows a pending label; otherwise "0.##" drops needless decimals, so 12.5
		// shows "12.5元" and 30.0 shows "30元".
		mPriceTv.setText(order.getPrice() == 0 ? "待定" : new DecimalFormat("0.##").format(order.getPrice()) + "元");
		String state = order.getState();
		// An unknown state code leaves the state text as it was.
		if ("100".equals(state)) {
			mStateTv.setText("订单取消");
		} else if ("5".equals(state)) {
			mStateTv.setText("服务完成");
		} else if ("4".equals(state)) {
			mStateTv.setText("服务开始");
		} else if ("3".equals(state)) {
			mStateTv.setText("成交");
		} else if ("2".equals(state)) {
			mStateTv.setText("已抢");
		} else if ("1".equals(state)) {
			mStateTv.setText("待抢");
		}
		boolean unpaid = "0".equals(order.getPay_state());
		mPayStateTv.setText(unpaid ? R.string.not_pay : R.string.has_pay);
		// Pay needs an unpaid and priced order, recover needs state "100", and rating needs state
		// "5"; in every other case each button is hidden.
		mPayBtn.setVisibility(unpaid && order.getPrice() > 0 ? View.VISIBLE : View.GONE);
		mRecoverBtn.setVisibility("100".equals(state) ? View.VISIBLE : View.GONE);
		mEvaluationBtn.setVisibility("5".equals(state) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
	}

	/**
	 * 707: the order was rated, so it is reloaded.
	 */
	@Override
	protected void onReceiveBroadcast(int what, Bundle extras) {
		super.onReceiveBroadcast(what, extras);
		if (what == 707) {
			getDetail();
		}
	}
}
