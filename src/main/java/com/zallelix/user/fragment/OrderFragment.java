package com.zallelix.user.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallelix.user.OrderDetailActivity;
import com.zallelix.user.R;
import com.zallelix.user.adapter.OrderAdapter;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.library.activity.BaseFragment;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshBase;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshListView;
import com.zallelix.user.listener.OnPositionClickListener;
import com.zallelix.user.model.OrderResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's orders, ten a page: pull down reloads, pull up loads the next page.
 */
public class OrderFragment extends BaseFragment implements OnHttpListener,
		PullToRefreshBase.OnRefreshListener2, OnPositionClickListener {

	/**
	 * Request codes tell onResponse which call a reply belongs to.
	 */
	private static final int HTTP_GET_ORDERS = 0, HTTP_PAY = 1;
	private PullToRefreshListView mListView;
	private OrderAdapter mAdapter;
	private TradeBiz mTrade;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, String tag) {
		return inflater.inflate(R.layout.order, container, false);
	}

	@Override
	protected void findView() {
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnRefreshListener(this);
	}

	@Override
	protected void initialize() {
		mAdapter = new OrderAdapter(getActivity());
		mAdapter.setListener(this);
		mListView.getAdapterView().setAdapter(mAdapter);
		mTrade = new TradeBiz(getActivity());
		mTrade.setHttpListener(this);
		// The first page starts at row 0.
		getOrders(0);
	}

	/**
	 * Asks for the page that starts at the given row, of every category, state and pay state (0).
	 */
	private void getOrders(int start) {
		mTrade.addRequestCode(HTTP_GET_ORDERS);
		mTrade.getOrders(String.valueOf(start), 0, 0, 0);
	}

	@Override
	public void onPullDownToRefresh() {
		// update appends, so clearing first keeps the new first page from landing after the old
		// rows.
		mAdapter.clear();
		getOrders(0);
	}

	@Override
	public void onPullUpToRefresh() {
		// The next page starts after the rows already shown: with 10 rows loaded it asks from row
		// 10.
		getOrders(mAdapter.getCount());
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// A pay reply returns here and never reaches the order-list parsing below.
		if (requestCode == HTTP_PAY) {
			// The reply is the order's pay state after the call: 0 means still unpaid.
			if (response instanceof Integer && (Integer) response != 0) {
				ToastUtil.show(getActivity(), R.string.has_pay);
				onPullDownToRefresh();
			} else {
				ToastUtil.show(getActivity(), R.string.not_pay);
			}
			return;
		}
		// Any non-String reply leaves the list as it is. A JSON error is only printed.
		if (response instanceof String) {
			try {
				mAdapter.update(OrderResponse.constructResponse(new JSONObject(response.toString())));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs after every orders reply, so the pull indicator stops even when parsing fails.
		mListView.onRefreshComplete();
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(getActivity(), msg);
		mListView.onRefreshComplete();
	}

	/**
	 * The pay button of an unpaid order pays it (pay way 0 微信支付 is pay_method 2, 1 支付宝 is
	 * 1); that of a paid one (再来一单) opens the order details.
	 */
	@Override
	public void onPosition(int position) {
		final OrderResponse rsp = mAdapter.getItem(position);
		// Pay state is compared as text; only "0" counts as unpaid.
		if ("0".equals(rsp.getPay_state())) {
			new AlertDialog.Builder(getActivity()).setItems(R.array.choose_payway_arrays,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mTrade.addRequestCode(HTTP_PAY);
							// which is the tapped row of choose_payway_arrays, so reordering that
							// array changes the pay_method sent.
							mTrade.changeOrderState(rsp.getId(), String.valueOf(2 - which));
						}
					}).show();
			return;
		}
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		intent.putExtra("orderid", rsp.getId());
		intent.putExtra("skill", rsp.getService_name());
		intent.putExtra("paystate", rsp.getPay_state());
		startActivity(intent);
	}

	@Override
	protected void onReceiveBroadcast(int what) {
		super.onReceiveBroadcast(what);
		switch (what) {
		// 707: an order was rated, so the list is loaded again
		case 707:
			mAdapter.clear();
			getOrders(0);
			break;
		default:
			break;
		}
	}

}
