/*
 * Shows the user's saved addresses and lets them add one, or delete one after a confirmation
 * popup. onResume requests the list each time the screen returns, so an address added in
 * MeAddressAddActivity appears on return. A row reports its index through onPosition, which stores
 * it and opens the popup. Confirming sends a delete for that row's id, and the Boolean reply
 * removes the row locally. Both requests go through UserBiz with a request code that onResponse
 * switches on.
 */
package com.zallelix.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelix.user.adapter.MeAddressAdapter;
import com.zallelix.user.biz.UserBiz;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.listener.OnPositionClickListener;
import com.zallelix.user.model.AddressResponse;
import com.zallelix.user.widget.ListViewEx;
import com.zallelix.user.widget.ShadowDismissPopupWindow;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MeAddressActivity extends BaseActivity implements OnHttpListener,
		View.OnClickListener, OnPositionClickListener {

	private ListViewEx mListView;
	private static final int HTTP_GET_ADDRESS = 0;
	private UserBiz mUserBiz;
	private MeAddressAdapter mAdapter;

	private static final int HTTP_DEL_ADDRESS = 1;
	private RelativeLayout notExist_rllayout;
	private View mPhoneView;
	private ShadowDismissPopupWindow mPhoneWindow;
	private TextView title;
	private TextView content;
	/**
	 * Row chosen for deletion: -1 until a row reports a position, and it is not reset afterwards.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.me_address);
	}

	@Override
	protected void findView() {
		mListView = (ListViewEx) findViewById(R.id.listView);
		findViewById(R.id.add_btn).setOnClickListener(this);
		notExist_rllayout = (RelativeLayout) findViewById(R.id.notExist_rllayout);
		// The popup view is built once here; its title and text are set again each time it is
		// shown.
		mPhoneView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_exit, null);
		mPhoneView.findViewById(R.id.btn_yes).setOnClickListener(this);
		mPhoneView.findViewById(R.id.btn_no).setOnClickListener(this);
		content = ((TextView) mPhoneView.findViewById(R.id.tv_content));
		title = ((TextView) mPhoneView.findViewById(R.id.tv_pop_title));
	}

	@Override
	protected void initialize() {
		mAdapter = new MeAddressAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.setListener(this);
		mUserBiz = new UserBiz(this);
		mUserBiz.setHttpListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in initialize keeps the list current after returning from other
		// screens.
		getAddress();
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		System.out.println(response);
		switch (requestCode) {
		case HTTP_GET_ADDRESS:
			if (response instanceof String) {
				// An empty body leaves the list and the empty-state layout as they were.
				if (TextUtils.isEmpty(response.toString())) {
					return;
				}
				try {
					JSONArray result = new JSONArray(response.toString());
					// Cleared before update so that a reload replaces the rows.
					mAdapter.clear();
					List<AddressResponse> list = AddressResponse
							.constructResponse(result);
					// The empty-state layout shows when the server returns an empty array.
					if (list.size() == 0) {
						notExist_rllayout.setVisibility(View.VISIBLE);
					} else {
						notExist_rllayout.setVisibility(View.GONE);
					}
					mAdapter.update(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		case HTTP_DEL_ADDRESS:
			// A Boolean response means the delete finished; the row is removed from the adapter
			// rather than the whole list reloaded, and the empty state shows after the last one.
			if (response instanceof Boolean) {
				if (position != -1) {
					AddressResponse t = mAdapter.getItem(position);
					mAdapter.update(0, t, 0);
					if (mAdapter.getCount() == 0) {
						notExist_rllayout.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Only a toast is shown; after a failed delete the row stays in the list.
		ToastUtil.show(this, msg);
	}

	@Override
	public void onPosition(int pos) {
		this.position = pos;
		showRelativePopup();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			startIntent(MeAddressAddActivity.class);
			break;

		case R.id.btn_yes:
			// The id comes from the row stored by onPosition; the popup closes whether or not a
			// request is sent.
			if(position!=-1){
				AddressResponse asp=mAdapter.getItem(position);
				if(asp!=null){
					delAddress(asp.getId());
				}
			}
			closeRelativePop();
			break;

		case R.id.btn_no:
			closeRelativePop();
			break;
		}
	}

	public void getAddress() {
		// The request code is set before each call because onResponse tells the list reply from
		// the delete reply by that code.
		mUserBiz.addRequestCode(HTTP_GET_ADDRESS);
		mUserBiz.getAddress();
	}

	private void delAddress(String id) {
		if (mUserBiz != null) {
			mUserBiz.addRequestCode(HTTP_DEL_ADDRESS);
			mUserBiz.delArrress(id);
		}
	}

	private void showRelativePopup() {
		// Created lazily on the first delete prompt and reused afterwards.
		if (mPhoneWindow == null) {
			mPhoneWindow = new ShadowDismissPopupWindow(this, mPhoneView);
		}
		title.setText(getResources().getString(R.string.del_address));
		content.setText(getResources().getString(R.string.del_address_content));
		mPhoneWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0,
				0);
	}

	private void closeRelativePop() {
		if (mPhoneWindow != null && mPhoneWindow.isShowing()) {
			mPhoneWindow.dismiss();
		}
	}

}
