/*
 * Ties each fragment to the app broadcast for its whole life: the receiver is registered in
 * onCreate and unregistered in onDestroy. The class's simple name is passed as the tag to the
 * subclass's view builder.
 */
package com.zallelix.user.library.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallelix.user.common.BroadCommon;
import com.zallelix.user.library.constants.BaseConstants;

/**
 * Fragment base: the subclass inflates its view in onCreateView(..., tag); findView() and
 * initialize() run once the activity is created. App broadcasts other than the loading (0x9000)
 * and exit (0x9002) ones go to onReceiveBroadcast.
 */
public abstract class BaseFragment extends Fragment {

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int what = intent.getIntExtra(BaseConstants.BROADCASE_INTENT, 0);
			// The loading and exit values are acted on by BaseFragmentActivity's own receiver, so
			// the fragment passes on only the rest.
			if (what != BaseConstants.BROADCASE_INTENT_HTTP && what != BaseConstants.BROADCASE_INTENT_EXIT) {
				onReceiveBroadcast(what);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BroadCommon.registerReceiver(getActivity(), mReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState, getClass().getSimpleName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView() must run before initialize(), because subclasses such as OrderFragment use
		// the views found there in initialize(). Both need getView(), which exists once
		// onCreateView has returned.
		findView();
		initialize();
	}

	protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String tag);

	protected abstract void findView();

	protected abstract void initialize();

	protected final View findViewById(int id) {
		// Only valid after onCreateView: before that getView() is null and this throws
		// NullPointerException.
		return getView().findViewById(id);
	}

	protected void onReceiveBroadcast(int what) {
	}

	protected void sendBroadcast(int what) {
		BroadCommon.sendBroadcast(getActivity(), what);
	}

	public void startIntent(Class<?> cls) {
		startIntent(cls, null);
	}

	public void startIntent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// The activity is still attached here, and unregistering on it matches the context that
		// was passed to BroadCommon.registerReceiver in onCreate.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
