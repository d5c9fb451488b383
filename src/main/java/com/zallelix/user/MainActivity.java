/*
 * Hosts four tab fragments in one frame and switches them from the bottom buttons; the order and
 * profile tabs go to sign-in when no user id is stored. At start it picks the first tab from the
 * intent extras and checks for a newer app version. If a request id is saved, it also asks for the
 * responses to that request. Answers from TradeBiz and VersionBiz both reach onResponse: code
 * HTTP_GET_LIST opens the master chooser, and a VersionResponse under any other code drives the
 * update dialog. Accepting the update starts a download that reports back through the download
 * listener methods and ends in a signature check and the installer.
 */
package com.zallelix.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.biz.VersionBiz;
import com.zallelix.user.db.DBAppVersion;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.download.HttpDownloadUtils;
import com.zallelix.user.download.HttpDwonloadListener;
import com.zallelix.user.fragment.HomeFragment;
import com.zallelix.user.fragment.MeFragment;
import com.zallelix.user.fragment.MoreFragment;
import com.zallelix.user.fragment.OrderFragment;
import com.zallelix.user.library.activity.BaseFragmentActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.APPUtils;
import com.zallelix.user.library.utils.SDCardUtil;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.utils.Utils;
import com.zallelix.user.model.CategoryResponse;
import com.zallelix.user.model.OrderMesterResponse;
import com.zallelix.user.model.VersionResponse;
import com.zallelix.user.receiver.SDKReceiver;
import com.zallelix.user.widget.VersionUpdateDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends BaseFragmentActivity implements
		OnHttpListener, HttpDwonloadListener, View.OnClickListener, VersionUpdateDialog.OnUpgradeListener {

	private Button mHomeBtn, mOrderBtn, mMeBtn, mMoreBtn;
	// 订单
	private static final int HTTP_GET_LIST = 0;
	/* 版本升级 */
	private VersionBiz mVersionBiz;
	private VersionResponse mVersionResp;
	private DBAppVersion mDBAppVersion;
	private HttpDownloadUtils mDownloadUtils;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set by checkVersion. When true the user asked for the check, so the dialog shows even for a
	 * known version, and a toast confirms when the app is already up to date.
	 */
	private boolean isForUserCheck = false;
	/**
	 * Set in onResponse from the last version answer: true when the server's version code is
	 * higher than the installed one.
	 */
	public boolean isNeedUpdate = false;

	private HomeFragment mHomeFragment;
	private OrderFragment mOrderFragment;
	private MeFragment mMeFragment;
	private MoreFragment mMoreFragment;
	private FragmentTransaction transaction;
	private TradeBiz mTrade;
	
	private HttpDownloadUtils mHttpDownloadUtils;
	private DbConfig mDbCofnig;

	private static final int TAB_HOME = 0;
	private static final int TAB_ORDER = 1;
	private static final int TAB_ME = 2;
	private static final int TAB_MORE = 3;

	private int currItem;

	/**
	 * The fragment currently shown; replaceView and onNewIntent hide it before showing the next
	 * one.
	 */
	private Fragment fragment = null;

	@Override
	protected void onCreate(Bundle arg0, String tag) {
		setContentView(R.layout.main);
	}

	@Override
	protected void findView() {
		mHomeBtn = (Button) findViewById(R.id.home_rb);
		mHomeBtn.setSelected(true);
		mOrderBtn = (Button) findViewById(R.id.order_rb);
		mMeBtn = (Button) findViewById(R.id.me_rb);
		mMoreBtn = (Button) findViewById(R.id.more_rb);

		this.mHomeBtn.setOnClickListener(this);
		this.mMeBtn.setOnClickListener(this);
		this.mMoreBtn.setOnClickListener(this);
		this.mOrderBtn.setOnClickListener(this);
	}

	@Override
	protected void initialize() {

		// DbConfig must exist before isIntentOrder, which reads the user id to choose the first
		// tab.
		mDbCofnig  = new DbConfig(this);
		isIntentOrder();

		// 版本升级
		mDBAppVersion = new DBAppVersion(this);
		mDownloadUtils = HttpDownloadUtils.getInstance(this);
		mDownloadUtils.setListener(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		mTrade = new TradeBiz(this);
		mTrade.setHttpListener(this);
		
		mHttpDownloadUtils = HttpDownloadUtils.getInstance(this);
		mHttpDownloadUtils.setListener(this);

		mVersionBiz = new VersionBiz(this);
		mVersionBiz.setHttpListener(this);
		// A startup check with the flag false, so a version the user already cancelled stays
		// hidden.
		checkVersion(false);
		
		getRespList(mDbCofnig.getReqID());

		registerBaiduSDK();
	}


	/**
	 * The flag is stored before sending because onResponse reads it when the answer arrives; the
	 * biz is built here only if initialize has not made it yet.
	 */
	public void checkVersion(boolean isForUser) {
		this.isForUserCheck = isForUser;
		if (mVersionBiz == null) {
			mVersionBiz = new VersionBiz(this);
			mVersionBiz.setHttpListener(this);
		}
		mVersionBiz.getNewestVersion();
	}

	private SDKReceiver mReceiver;

	/**
	 * Listens for two error actions by name through SDKReceiver; onDestroy unregisters it.
	 */
	private void registerBaiduSDK() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}

	private boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// a second back press within three seconds exits
			if (!isExit) {
				Toast.makeText(MainActivity.this, getString(R.string.sys_exit),
						Toast.LENGTH_SHORT).show();
				isExit = true;
				// Only onFinish matters: after 3000 ms it clears the flag, so a second press at 2
				// s exits and one at 4 s shows the toast again.
				new CountDownTimer(3000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						isExit = false;
					}
				}.start();
			} else {
				finish();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back is handled here; every other key goes to the default handling above.
		return true;
	}

	/**
	 * Switches the visible tab in one transaction: hide the current fragment, clear every button's
	 * selection, then select one button and show its fragment. Order, Me and More are built once
	 * and kept hidden between visits, while Home is removed and rebuilt on each visit.
	 */
	private synchronized void replaceView(int item) {
		transaction = getSupportFragmentManager().beginTransaction();
		this.currItem = item;
		if (fragment != null) {
			transaction.hide(fragment);
		}
		this.mOrderBtn.setSelected(false);
		this.mHomeBtn.setSelected(false);
		this.mMeBtn.setSelected(false);
		this.mMoreBtn.setSelected(false);
		switch (currItem) {
		case TAB_HOME:
			mHomeBtn.setSelected(true);
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
				transaction.add(R.id.frameLayout, mHomeFragment);
			}else {
				transaction.remove(mHomeFragment);
				mHomeFragment = new HomeFragment();
				transaction.add(R.id.frameLayout, mHomeFragment);
			}
			fragment = mHomeFragment;
			break;
		case TAB_ORDER:
			mOrderBtn.setSelected(true);

			if (mOrderFragment == null) {
				mOrderFragment = new OrderFragment();
				transaction.add(R.id.frameLayout, mOrderFragment);
			}
			fragment = mOrderFragment;
			break;
		case TAB_ME:
			mMeBtn.setSelected(true);

			if (mMeFragment == null) {
				mMeFragment = new MeFragment();
				transaction.add(R.id.frameLayout, mMeFragment);
			}
			fragment = mMeFragment;
			break;
		case TAB_MORE:
			mMoreBtn.setSelected(true);
			if (mMoreFragment == null) {
				mMoreFragment = new MoreFragment();
				transaction.add(R.id.frameLayout, mMoreFragment);
			}
			fragment = mMoreFragment;
			break;
		}
		transaction.show(fragment);
		transaction.commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_rb:
			replaceView(TAB_HOME);
			break;
		case R.id.order_rb:
			// Without a stored user id these tabs open the sign-in screen and the current tab
			// stays as it is.
			if (TextUtils.isEmpty(mDbCofnig.getUserId()))
				startIntent(SignActivity.class);
			else
				replaceView(TAB_ORDER);
			break;
		case R.id.me_rb:
			if (TextUtils.isEmpty(mDbCofnig.getUserId()))
				startIntent(SignActivity.class);
			else
				replaceView(TAB_ME);
			break;
		case R.id.more_rb:
			replaceView(TAB_MORE);
			break;
		}
	}
	/**
	 * 判断从哪里Intent到主界面
	 */
	private void isIntentOrder(){
		try {
			String s = getIntent().getExtras().getString("orderPage");
			if (s.equals("StartService")) {
				if (TextUtils.isEmpty(mDbCofnig.getUserId())) {
					replaceView(TAB_HOME);
				} else {
					replaceView(TAB_ORDER);
				}
			} else {
				replaceView(TAB_HOME);
			}
		} catch (Exception e) {
			replaceView(TAB_HOME);
		}
		
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		switch (requestCode) {
		case HTTP_GET_LIST:
			if (response instanceof String) {
				try {
					// Only the first item is used: its service type becomes the category name,
					// passed with the saved request id to ChooseMasterActivity.
					if (!TextUtils.isEmpty(response.toString())) {
						JSONArray array = new JSONArray(response.toString());
						List<OrderMesterResponse> mList = OrderMesterResponse
								.constructResponse(array);
						if (mList.size() > 0) {
							OrderMesterResponse orderMaster = mList.get(0);
							Bundle bundle = new Bundle();
							bundle.putString("reqid", mDbCofnig.getReqID());
							CategoryResponse categoryRsp = new CategoryResponse();
							categoryRsp.setName(orderMaster.getService_type());
							bundle.putSerializable("categoryrsp", categoryRsp);
							startIntent(ChooseMasterActivity.class, bundle);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			if (response instanceof VersionResponse) {
				mVersionResp = (VersionResponse) response;
				Log.i("Robin",
						APPUtils.getAppVersionCode(MainActivity.this) + ","
								+ mVersionResp.getVersion_code() + "");
				// Example: installed code 5 and server code 6 mean an update; if the local table
				// has no row for code 6 and its name, the row is added and the dialog is shown.
				if (APPUtils.getAppVersionCode(MainActivity.this) < mVersionResp
						.getVersion_code()) {
					isNeedUpdate = true;
					if (!mDBAppVersion.isExists(String
							.valueOf(mVersionResp.getVersion_code()),
							mVersionResp.getVersion_name())
							|| isForUserCheck) {
						mDBAppVersion.addVersionInfo(mVersionResp);
						showVersionUpdate(mVersionResp);
					} else {
						// a known version is only offered again if the user did not cancel it
						if (!mDBAppVersion.getUserIsCancel(String
								.valueOf(mVersionResp.getVersion_code()),
								mVersionResp.getVersion_name()))
							showVersionUpdate(mVersionResp);
					}
				} else {
					isNeedUpdate = false;
					if (isForUserCheck)
						Utils.showToast(this, R.string.latest_version_tip);
				}
				// the More tab's version label follows the answer
				if (mMoreFragment != null && mMoreFragment.getView() != null)
					mMoreFragment.initCheckVersion();
			}
			break;
		}

	}

	VersionUpdateDialog mVersionUpdateDialog = null;

	/**
	 * The dialog is built on the first call and reused on later ones, and this activity receives
	 * the user's choice in onUpgradel.
	 */
	private void showVersionUpdate(VersionResponse version) {
		if (mVersionUpdateDialog == null)
			mVersionUpdateDialog = new VersionUpdateDialog(this, version, this);
		mVersionUpdateDialog.showDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the receiver registration made during initialize.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Failures of both the order list and the version check are dropped without a message.
	 */
	@Override
	public void onFailure(String error, int errorNo, int requestCode) {
	}

	/**
	 * Runs when the package download ends: the progress dialog closes and the file is checked.
	 * Only a file that passes is handed to the package installer as a file URI.
	 */
	@Override
	public void onComplete() {
		mProgressDialog.dismiss();
		ToastUtil.show(MainActivity.this, R.string.success_download);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		String filePath = SDCardUtil.getSDCardPath(MainActivity.this)
				+ "/com.craftsman.android/download/" + "CraftsmanUserApp.apk";
		if (!isSignedLikeThisApp(filePath)) {
			ToastUtil.show(MainActivity.this, R.string.msg_download_error);
			return;
		}
		intent.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		startActivity(intent);
		// The process is killed right after the installer is launched, so this app stops while the
		// installer takes over.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Accepts the package only if it parses, has this app's package name, carries at least one
	 * signature and has a signature array equal to the installed app's. A package that cannot be
	 * parsed or a missing installed package gives false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so the same signatures in
			// another order count as different.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onError(int errorType) {
		// Each known error closes the progress dialog and shows its own message; an unknown type
		// leaves the dialog as it is.
		switch (errorType) {
		case HttpDownloadUtils.FAILD_DOWNLOAD_ERROR:
			mProgressDialog.dismiss();
			ToastUtil.show(MainActivity.this, R.string.msg_download_error);
			break;
		case HttpDownloadUtils.FAILD_HTTP_NETWORK_NOT_EXISTS:
			mProgressDialog.dismiss();
			ToastUtil.show(MainActivity.this, R.string.hint_no_network);
			break;
		case HttpDownloadUtils.FAILD_SDCARD_NOT_VOLUME:
			mProgressDialog.dismiss();
			ToastUtil.show(MainActivity.this, R.string.SDCard_not_volume);
			break;
		case HttpDownloadUtils.FAILD_SDCARD_NOT_EXISTS:
			mProgressDialog.dismiss();
			ToastUtil.show(MainActivity.this, R.string.SDCard_not_exists);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDownload(int compeleteSize) {
		// compeleteSize is on the same scale as the maximum set in onInit, so the bar is full when
		// it reaches the file size.
		mProgressDialog.setProgress(compeleteSize);
	}

	@Override
	public void onInit(int fileSize) {
		// The bar's maximum is the file size, and touches outside the dialog do not close it.
		mProgressDialog.setTitle(R.string.pd_title_download);
		mProgressDialog.setMax(fileSize);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * Runs only with a saved request id, and tags the request with HTTP_GET_LIST, the code
	 * onResponse matches to open the master chooser.
	 */
	private void getRespList(String reqID) {
		if (!TextUtils.isEmpty(reqID)) {
			mTrade.addRequestCode(HTTP_GET_LIST);
			mTrade.getRspList(reqID);
		}
	}

	@Override
	public void onUpgradel(int upgrade) {
		mVersionUpdateDialog.dismiss();
		switch (upgrade) {
		case VersionUpdateDialog.STATUS_CANCEL:// 取消升级
			mDBAppVersion.updateCancel(true,
					String.valueOf(mVersionResp.getVersion_code()),
					mVersionResp.getVersion_name());
			break;
		case VersionUpdateDialog.STATUS_YES:// 升级
			Log.i("Robin", mVersionResp.getUrl());
			mHttpDownloadUtils.sendDownloadRequest(mVersionResp.getUrl(),
					"/com.craftsman.android/download/", "CraftsmanUserApp.apk");
			break;
		}

	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			String s = intent.getExtras().getString("orderPage");
			if (s.equals("StartService")) {
				if (TextUtils.isEmpty(mDbCofnig.getUserId())) {
					startIntent(SignActivity.class);
				} else {
					transaction = getSupportFragmentManager().beginTransaction();
					this.currItem = TAB_ORDER;
					if (fragment != null) {
						transaction.hide(fragment);
					}
					this.mOrderBtn.setSelected(false);
					this.mHomeBtn.setSelected(false);
					this.mMeBtn.setSelected(false);
					this.mMoreBtn.setSelected(false);
					
					this.mOrderBtn.setSelected(true);
					if (mOrderFragment == null) {
						mOrderFragment = new OrderFragment();
						transaction.add(R.id.frameLayout, mOrderFragment);
					}
					fragment = mOrderFragment;
					transaction.show(fragment);
					transaction.commit();
				}
			}
		} catch (Exception e) {
			
		}		
	}
}
