/*
 * Lists favourite masters through TradeBiz, starting at offset "0". Pull-down clears the adapter
 * and reloads from "0"; pull-up asks for the rows after those already shown. Every reply or
 * failure ends the refresh indicator, and a reply also updates the count label from the adapter.
 */
package com.zallelix.user;

import android.os.Bundle;
import android.widget.TextView;

import com.zallelix.user.adapter.MasterListAdapter;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshBase;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshWaterView;
import com.zallelix.user.model.MasterResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's favourite masters, ten a page; a row opens the master's detail screen.
 */
public class MecCollectionActivity extends BaseActivity implements OnHttpListener,
		PullToRefreshBase.OnRefreshListener2 {

	private PullToRefreshWaterView mListView;
	private MasterListAdapter mAdapter;
	private TextView mCountTv;
	private TradeBiz mTrade;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.collection);
	}

	@Override
	protected void findView() {
		mCountTv = (TextView) findViewById(R.id.collect_text);
		mListView = (PullToRefreshWaterView) findViewById(R.id.listView);
		mListView.setOnRefreshListener(this);
	}

	@Override
	protected void initialize() {
		// The adapter starts with no data; rows arrive only through update.
		mAdapter = new MasterListAdapter(this, null);
		mListView.setAdapter(mAdapter);
		mTrade = new TradeBiz(this);
		mTrade.setHttpListener(this);
		mTrade.getCollection("0");
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if (response instanceof String) {
			try {
				// A reply that fails to parse is logged and adds no rows.
				mAdapter.update(MasterResponse.constructResponse(new JSONObject(response.toString())));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs for any reply, so the count shows the adapter's size even when parsing failed; e.g.
		// 10 rows give a count of 10.
		mCountTv.setText(getString(R.string.collection_count, mAdapter.getCount()));
		// Ends the pull indicator; without this the list would stay in its refreshing state.
		mListView.onRefreshComplete();
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
		mListView.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh() {
		// Clearing first makes the page from offset "0" replace the list instead of adding to it.
		mAdapter.clear();
		mTrade.getCollection("0");
	}

	/**
	 * With 20 rows shown the request offset is "20".
	 */
	@Override
	public void onPullUpToRefresh() {
		// The next page starts after the rows already shown.
		mTrade.getCollection(String.valueOf(mAdapter.getCount()));
	}
}
