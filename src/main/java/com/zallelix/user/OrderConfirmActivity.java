/*
 * Reads the order, master, category and picked products from the intent extras, sums the sale
 * prices, and lists the products. It adds one radio button per pay way from a string array. The
 * pay button starts a WeChat or Alipay payment through TradeBiz. A reply above zero clears the
 * stored request id, broadcasts 716 and closes the screen.
 */
package com.zallelix.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallelix.user.adapter.OrderDetailAdapter;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.model.CategoryResponse;
import com.zallelix.user.model.OrderMesterResponse;
import com.zallelix.user.model.ShopResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * Confirms the products picked from a shop on the master list and pays for them by WeChat or
 * Alipay. A paid order closes the master list.
 */
public class OrderConfirmActivity extends BaseActivity implements OnHttpListener, View.OnClickListener {

	private ImageView mHeaderIv;
	private TextView mNameTv, mSkillTv, mTotalTv;
	private ListView mListView;
	private RadioGroup mPayWayRg;
	private TradeBiz mTrade;
	private String craftid, orderId;
	/**
	 * The products picked, keyed by the strings sent comma-joined as the product list.
	 */
	private Map<String, ShopResponse> mProducts;
	/**
	 * A sum in whole units, built once in initialize and sent as the amount.
	 */
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.order_confirm);
	}

	@Override
	protected void findView() {
		mHeaderIv = (ImageView) findViewById(R.id.imageView);
		mNameTv = (TextView) findViewById(R.id.tv_name);
		mSkillTv = (TextView) findViewById(R.id.tv_skill);
		mTotalTv = (TextView) findViewById(R.id.tvPirce);
		mListView = (ListView) findViewById(R.id.listView);
		mPayWayRg = (RadioGroup) findViewById(R.id.radioGroup);
		findViewById(R.id.btnPayments).setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		craftid = bundle.getString("craftid");
		orderId = bundle.getString("order_id");
		mProducts = (Map<String, ShopResponse>) bundle.getSerializable("products");
		OrderMesterResponse master = (OrderMesterResponse) bundle.getSerializable("master");
		CategoryResponse categoryRsp = (CategoryResponse) bundle.getSerializable("categoryrsp");

		// A shop shows its logo and name instead of the master's.
		boolean shop = !TextUtils.isEmpty(master.getShop_name());
		ImageLoader.getInstance().displayImage(shop ? master.getShop_logo() : master.getIcon(), mHeaderIv);
		mNameTv.setText(shop ? master.getShop_name() : master.getName());
		if (categoryRsp != null) {
			mSkillTv.setText(categoryRsp.getName());
		}
		for (ShopResponse product : mProducts.values()) {
			// Sale prices must be whole numbers: "30" and "45" give 75, while "12.5" would throw
			// NumberFormatException.
			total += Integer.parseInt(product.getSale_price());
		}
		mTotalTv.setText(total + " 元");
		OrderDetailAdapter adapter = new OrderDetailAdapter(this);
		mListView.setAdapter(adapter);
		adapter.update(new ArrayList<ShopResponse>(mProducts.values()));

		String[] ways = getResources().getStringArray(R.array.choose_payway_arrays);
		// Buttons get ids 1 to n in array order. check(1) preselects the first entry, and onClick
		// sends id 1 to WeChat and any other id to Alipay.
		for (int i = 0; i < ways.length; i++) {
			RadioButton button = new RadioButton(this);
			button.setId(i + 1);
			button.setText(ways[i]);
			mPayWayRg.addView(button);
		}
		mPayWayRg.check(1);
		mTrade = new TradeBiz(this);
		mTrade.setHttpListener(this);
	}

	@Override
	public void onClick(View v) {
		// Appending the current milliseconds gives a new trade number on every tap, e.g. order
		// "A12" becomes "A12" followed by the clock value.
		String tradeId = orderId + System.currentTimeMillis();
		String products = TextUtils.join(",", mProducts.keySet());
		if (mPayWayRg.getCheckedRadioButtonId() == 1) {
			mTrade.startWechat(orderId, tradeId, craftid, String.valueOf(total), products, "");
		} else {
			mTrade.startAlipay(orderId, tradeId, craftid, String.valueOf(total), products, "");
		}
	}

	/**
	 * The reply is the amount paid: 0 means the order is still unpaid.
	 */
	@Override
	public void onResponse(Object response, int requestCode) {
		if (response instanceof Double) {
			if ((Double) response > 0) {
				ToastUtil.show(this, R.string.has_pay);
				// Clearing the stored request id before broadcast 716 lets the receivers see the
				// request as finished.
				new DbConfig(this).setReqID("");
				sendBroadcast(716);
				finish();
			} else {
				ToastUtil.show(this, R.string.not_pay);
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
	}
}
