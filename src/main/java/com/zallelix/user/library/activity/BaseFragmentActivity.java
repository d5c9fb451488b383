/*
 * Gives every screen two things: one receiver for the app broadcast, kept from onCreate to
 * onDestroy, and one ProgressDialog, built lazily, that the loading broadcast toggles.
 */
package com.zallelix.user.library.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zallelix.user.common.BroadCommon;
import com.zallelix.user.library.constants.BaseConstants;

/**
 * Screen base: onCreate(Bundle) calls onCreate(Bundle, tag), where the subclass sets its content
 * view, then findView() and initialize(). It listens for the app broadcast (see BaseConstants):
 * 0x9000 shows or hides the loading dialog, 0x9002 finishes, any other value goes to
 * onReceiveBroadcast.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	private ProgressDialog mProgressDialog;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int what = intent.getIntExtra(BaseConstants.BROADCASE_INTENT, 0);
			if (what == BaseConstants.BROADCASE_INTENT_HTTP) {
				// A missing state extra counts as false and so hides the dialog.
				showLoading(intent.getBooleanExtra(BaseConstants.BROADCASE_TYPE_STATE, false));
			} else if (what == BaseConstants.BROADCASE_INTENT_EXIT) {
				finish();
			} else {
				onReceiveBroadcast(what, intent.getExtras());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BroadCommon.registerReceiver(this, mReceiver);
		// The subclass's onCreate(Bundle, tag) must set the content view, because findView() right
		// after it looks views up in that content.
		onCreate(savedInstanceState, getClass().getSimpleName());
		findView();
		initialize();
	}

	protected abstract void onCreate(Bundle savedInstanceState, String tag);

	protected abstract void findView();

	protected abstract void initialize();

	protected void onReceiveBroadcast(int what, Bundle extras) {
	}

	protected void sendBroadcast(int what) {
		BroadCommon.sendBroadcast(this, what);
	}

	public void startIntent(Class<?> cls) {
		startIntent(cls, null);
	}

	public void startIntent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	private void showLoading(boolean show) {
		// A show request on a finishing screen falls through to the dismiss branch, so the dialog
		// is hidden instead.
		if (show && !isFinishing()) {
			if (mProgressDialog == null) {
				// Built once and reused, so repeated loading broadcasts show the same dialog
				// rather than stacking new ones.
				mProgressDialog = new ProgressDialog(this);
			}
			mProgressDialog.show();
		} else if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// Dismisses any open dialog before the window goes away; with no dialog built yet this
		// does nothing.
		showLoading(false);
		super.onDestroy();
	}
}
