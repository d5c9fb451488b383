/*
 * Keeps the user on a waiting screen while a service request, identified by reqid, is broadcast to
 * nearby craftsmen. initialize sends the broadcast and starts a countdown; each tick shows the
 * remaining seconds and, on even seconds, polls the request state. Every request goes through
 * mTrade or couponBiz with a request code, and onResponse and onFailure switch on that code to
 * route the result. A polled state either opens CommunicationActivity or ChooseMasterActivity, or
 * refreshes the broadcast count and up to five craftsman avatars. When the countdown reaches zero,
 * or the broadcast fails, the request is dispatched to customer service instead. A handler flips
 * the ViewPager every second until onDestroy removes it.
 */
package com.zallelix.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelix.user.adapter.MainPagerAdapter;
import com.zallelix.user.biz.CouponsBiz;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.common.SendAuthCodeCommon;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.widget.CircularImage;
import com.zallelix.user.model.CategoryResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitMasterActivity extends BaseActivity implements SendAuthCodeCommon.OnTimingChangeListener, OnHttpListener,
		View.OnClickListener {
	private SendAuthCodeCommon mSendAuthCodeCommon;
	private TextView mTimeTv;
	/**
	 * Request codes tag each mTrade call so that onResponse and onFailure can tell which reply
	 * arrived; the values must stay distinct and must not equal 100, which onResponse handles
	 * separately.
	 */
	private final static int HTTP_BROADCAST = 2;
	private final static int HTTP_WAIT_RESP = 0;
	private final static int HTTP_QUIT_ORDER = 1;
	private final static int HTTP_GET_COUNT = 3;
	private final static int HTTP_GETCUSTOMER = 4;
	private TradeBiz mTrade;
	private TextView titleTV;
	private DbConfig mconfig;
	private String reqid;
	private CategoryResponse categoryRsp;
	private TextView jobTwo;
	private DisplayImageOptions imageOptiions;
	private ViewPager vPager;
	private List<View> pageViews;
	CouponsBiz couponBiz;
	/**
	 * Set to the length of the latest craftsmen list in the HTTP_GETCUSTOMER branch.
	 */
	private int currentBanner_Count = 0;
	private CircularImage head1Img, head2Img, head3Img, head4Img, head5Img;
	private LinearLayout head1Ly, head2Ly, head3Ly, head4Ly, head5Ly;
	private TextView head1Tx, head2Tx, head3Tx, head4Tx, head5Tx;
	private List<LinearLayout> headsLy;
	private List<CircularImage> headsImg;
	private List<TextView> headsTx;

	@Override
	protected void onCreate(Bundle savedInstanceState, String TAG) {
		setContentView(R.layout.wait_master);
	}

	@Override
	protected void findView() {
		initHeadView();
		mTimeTv = (TextView) findViewById(R.id.time_tv);
		titleTV = ((TextView) findViewById(R.id.tvTitle));
		jobTwo = (TextView) findViewById(R.id.tv_job_two);
		findViewById(R.id.quit).setOnClickListener(this);

		imageOptiions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatar_default_ic)
				.showImageOnFail(R.drawable.avatar_default_ic).showImageOnLoading(R.drawable.avatar_default_ic)
				.build();

		vPager = (ViewPager) findViewById(R.id.vp);

		// Starts the one-second ViewPager rotation; onDestroy removes it from mHandler.
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		Button go_btn = (Button) findViewById(R.id.btn_dispath);
		go_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Manual dispatch uses the same unReceiverBroadcast, addRequestCode and call
				// sequence as the automatic one at zero seconds, so its reply is handled by the
				// HTTP_WAIT_RESP branch.
				mTrade.unReceiverBroadcast(false);
				mTrade.addRequestCode(HTTP_WAIT_RESP);
				mTrade.dispatchToCustomer(reqid,"");

			}
		});
	}

	@Override
	protected void initialize() {
		mSendAuthCodeCommon = new SendAuthCodeCommon(this);
		// Sets a 60-second wait; the retry dialog later restarts it with 120 seconds.
		mSendAuthCodeCommon.setMaxTryAgainTime(60000);
		mSendAuthCodeCommon.startCountdown();
		mTrade = new TradeBiz(this);
		mTrade.setHttpListener(this);
		mconfig = new DbConfig(this);
		// The starting intent must carry "reqid"; "categoryrsp" is optional and only sets the
		// titles.
		Bundle bundle = getIntent().getExtras();
		reqid = bundle.getString("reqid");
		categoryRsp = (CategoryResponse) bundle.getSerializable("categoryrsp");
		if (categoryRsp != null) {
			titleTV.setText("等待" + categoryRsp.getCraftsman_title() + "抢单");
			jobTwo.setText(getResources().getString(R.string.broadcast_request) + categoryRsp.getCraftsman_title());
		}

		couponBiz = new CouponsBiz(this);
		couponBiz.setHttpListener(this);

		// The broadcast and the first craftsmen fetch are queued together, each with its own
		// request code, so their replies are routed to separate branches.
		mTrade.unReceiverBroadcast(false);
		mTrade.addRequestCode(HTTP_BROADCAST);
		mTrade.broadcast(reqid);

		pageViews = new ArrayList<View>();

		mTrade.unReceiverBroadcast(false);
		mTrade.addRequestCode(HTTP_GETCUSTOMER);
		mTrade.getBroadcastsCraftsmen(reqid);

	}

	@Override
	public void onTimingChange(long milliseconds) {
		// The value is in milliseconds and the label shows whole seconds. For example, 58000
		// displays "58" and polls because 58 is even, while 57500 displays "57" and skips the
		// poll.
		if (milliseconds != 0) {
			mTimeTv.setText(String.valueOf(milliseconds / 1000));
			// poll the request state every other second
			if ((milliseconds / 1000) % 2 == 0) {
				mTrade.unReceiverBroadcast(false);
				mTrade.addRequestCode(HTTP_WAIT_RESP);
				mTrade.getRequestCodition(reqid);
			}
		} else {
			// 自动派单
			try {
				mTrade.unReceiverBroadcast(false);
				mTrade.addRequestCode(HTTP_WAIT_RESP);
				mTrade.dispatchToCustomer(reqid,"");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Set to 1 once this screen has navigated away, so later poll replies that arrive before
	 * finish takes effect do not start a second activity.
	 */
	private int has_go = 0;

	@Override
	public void onResponse(Object response, int requestCode) {

		switch (requestCode) {
		case HTTP_GETCUSTOMER:
			if (response instanceof String) {
				try {
					Log.i("Robin", "CUSTOMER " + response);

					JSONArray rsp = new JSONArray(response.toString());
					currentBanner_Count = rsp.length();

					addImageView(rsp);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		case HTTP_BROADCAST:
			Log.i("Robin", "BroadCast OK");
			break;
		case HTTP_WAIT_RESP:
			if (response instanceof String) {
				try {
					Log.i("Robin", "Wait " + response);
					JSONObject rsp = new JSONObject(response.toString());
					int number = rsp.getInt("num");
					int state = rsp.getInt("state");
					String orderid = rsp.getString("id");
					Log.i("Robin", "state:" + state + ",has_go:" + has_go);
					// State 3 opens the communication screen for the returned order id. The lat,
					// lng and can_tel values are stored in DbConfig, and the saved reqID is
					// cleared before the screen closes.
					if (state == 3) {
						if (has_go == 0) {
							has_go = 1;
							Bundle bundle = new Bundle();
							bundle.putString("orderid", orderid);
							startIntent(CommunicationActivity.class, bundle);
							String lat = rsp.getString("lat");
							String lng = rsp.getString("lng");
							String can_tel = rsp.getString("can_tel");
							mconfig.setLat(lat);
							mconfig.setLng(lng);
							mconfig.setIsTel(can_tel);
							mconfig.setReqID("");
							finish();
						}
					} else {
						// In any other state, a positive num opens ChooseMasterActivity with the
						// same reqid and category. Zero refreshes the broadcast count label and
						// the avatar row instead.
						if (number > 0) {
							if (has_go == 0) {
								Bundle bundle = new Bundle();
								bundle.putString("reqid", reqid);
								bundle.putSerializable("categoryrsp", categoryRsp);
								startIntent(ChooseMasterActivity.class, bundle);
								has_go = 1;
								finish();
							}
						} else {
							mTrade.unReceiverBroadcast(false);
							mTrade.addRequestCode(HTTP_GET_COUNT);
							mTrade.getBroadcastCount(reqid);
							mTrade.unReceiverBroadcast(false);
							mTrade.addRequestCode(HTTP_GETCUSTOMER);
							mTrade.getBroadcastsCraftsmen(reqid);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case HTTP_GET_COUNT:
			if (response instanceof Integer) {
				Integer number = (Integer) response;
				// A count of zero leaves the earlier jobTwo text unchanged. For 12, the text is
				// split into three spans: the 9-character prefix [0,9) uses style0, "12" [9,11)
				// uses style1, and the 4-character suffix [11,15) uses style0.
				if (number != 0) {
					String str_1 = "已经将需求广播给了";
					String str_2 = new StringBuilder().append(number).toString();
					String str_3 = "个服务者";
					String str = new StringBuilder(String.valueOf(str_1)).append(str_2).append(str_3).toString();
					SpannableString spanText = new SpannableString(str);
					spanText.setSpan(new TextAppearanceSpan(this, R.style.style0), 0, str_1.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanText.setSpan(
							new TextAppearanceSpan(this, R.style.style1),
							str_1.length(),
							str_1.length()
									+ str_2.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanText.setSpan(
							new TextAppearanceSpan(this, R.style.style0),
							str_1.length()
									+ str_2.length(),
							str_1.length()
									+ str_2.length() + str_3.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					jobTwo.setText(spanText, TextView.BufferType.SPANNABLE);
				}
			}
			break;
		case HTTP_QUIT_ORDER:
			// A false reply is ignored and the screen stays open.
			if (response instanceof Boolean) {
				boolean value = (Boolean) response;
				if (value) {
					ToastUtil.show(this, "成功取消服务请求");
					finish();
				}
			}
			break;

		// Code 100 is never queued by this activity. An Integer reply under it is shown as the
		// amount in the retry dialog.
		case 100:
			if (response instanceof Integer) {
				final Integer shareValue = (Integer) response;
				showDialog(new StringBuilder().append(shareValue).toString());
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onReceiveBroadcast(int what, Bundle bundle) {
		super.onReceiveBroadcast(what, bundle);
		switch (what) {
		// On broadcast 705, the request state is polled at once. The reqid, plus the category name
		// when one is known, is saved to DbConfig so it persists beyond this screen.
		case 705:
			mTrade.addRequestCode(HTTP_WAIT_RESP);
			mTrade.getRequestCodition(reqid);
			mconfig.setReqID(reqid);
			if (categoryRsp != null) {
				mconfig.setCatalogNAME(categoryRsp.getName());
			}
			break;
		}

	}

	/**
	 * An empty or null id sends nothing. Unlike the other calls, this one passes true to
	 * unReceiverBroadcast.
	 */
	public void quitOrder(String orderid) {
		if (!TextUtils.isEmpty(orderid)) {
			mTrade.unReceiverBroadcast(true);
			mTrade.addRequestCode(HTTP_QUIT_ORDER);
			mTrade.quitOrder(orderid);
		}
	}

	@Override
	public void onFailure(String msg, int code, int requestCode) {
		switch (requestCode) {
		// When the broadcast fails, the user is told that no craftsman is nearby and the request
		// is dispatched to customer service straight away. Any other failure just shows the server
		// message.
		case HTTP_BROADCAST:
			ToastUtil.show(this,
					"附近还没有适合您的服务者，有求必应客服将竭诚为您服务！");

			mTrade.unReceiverBroadcast(false);
			mTrade.addRequestCode(HTTP_WAIT_RESP);
			mTrade.dispatchToCustomer(reqid,"");

			break;
		default:
			ToastUtil.show(this, msg);
			break;
		}
	}

	private void showDialog(String amount) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(new StringBuilder(String.valueOf(getResources().getString(R.string.choose_end)))
				.append(",有求送您").append(amount).append("元鼓励红包，需要重试下么？").toString());

		// Confirming restarts the same countdown with a two-minute limit, so polling and the
		// automatic dispatch at zero resume. Cancelling closes the screen.
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mSendAuthCodeCommon.setMaxTryAgainTime(120000);
				mSendAuthCodeCommon.startCountdown();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quit:
			// Quits using reqid, the request id passed to this screen.
			quitOrder(reqid);
			break;
		}
	}

	private Handler mHandler = new Handler();
	private static final int POLL_INTERVAL = 1000;

	/**
	 * Shows page currentBanner, then advances it and reposts itself one second later. The index
	 * wraps to 0 once it equals pageViews.size(); with three pages it cycles 0, 1, 2, 0.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			vPager.setCurrentItem(currentBanner);
			currentBanner++;
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			if (currentBanner == pageViews.size()) {
				currentBanner = 0;
			}
		}
	};

	private int currentBanner = 0;

	/**
	 * The countdown is cancelled and mPollTask taken off mHandler, so neither outlives the screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mSendAuthCodeCommon.cancelCountdown();
		mHandler.removeCallbacks(mPollTask);
	};

	public void addImageView(JSONArray rsp) {
		// Hides all five slots first, so slots left over from a longer earlier list disappear.
		cleasHeads();
		int max = rsp.length();
		// At most the first five entries are shown, since i <= 4 matches the five slots built in
		// initHeadView. An entry missing "icon" or "name" is skipped, and the loop goes on with
		// the next.
		for (int i = 0; i < max && headsLy != null && i <= 4; i++) {
			try {
				JSONObject tmp = rsp.getJSONObject(i);
				headsLy.get(i).setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(tmp.getString("icon"), headsImg.get(i));
				headsTx.get(i).setText(new StringBuilder(String.valueOf(tmp.getString("name"))).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A new adapter is set over pageViews on every refresh.
		vPager.setAdapter(new MainPagerAdapter(pageViews));
	}

	/**
	 * Collects the five avatar slots into three parallel lists whose index i addresses the layout,
	 * image and name of the same slot. The slots start hidden.
	 */
	void initHeadView() {
		head1Ly = (LinearLayout) findViewById(R.id.wait_master_head1_ly);
		head2Ly = (LinearLayout) findViewById(R.id.wait_master_head2_ly);
		head3Ly = (LinearLayout) findViewById(R.id.wait_master_head3_ly);
		head4Ly = (LinearLayout) findViewById(R.id.wait_master_head4_ly);
		head5Ly = (LinearLayout) findViewById(R.id.wait_master_head5_ly);

		head1Img = (CircularImage) findViewById(R.id.wait_master_head1_img);
		head2Img = (CircularImage) findViewById(R.id.wait_master_head2_img);
		head3Img = (CircularImage) findViewById(R.id.wait_master_head3_img);
		head4Img = (CircularImage) findViewById(R.id.wait_master_head4_img);
		head5Img = (CircularImage) findViewById(R.id.wait_master_head5_img);

		head1Tx = (TextView) findViewById(R.id.wait_master_head1_tx);
		head2Tx = (TextView) findViewById(R.id.wait_master_head2_tx);
		head3Tx = (TextView) findViewById(R.id.wait_master_head3_tx);
		head4Tx = (TextView) findViewById(R.id.wait_master_head4_tx);
		head5Tx = (TextView) findViewById(R.id.wait_master_head5_tx);

		headsLy = new ArrayList<LinearLayout>();
		headsLy.add(head1Ly);
		headsLy.add(head2Ly);
		headsLy.add(head3Ly);
		headsLy.add(head4Ly);
		headsLy.add(head5Ly);

		headsImg = new ArrayList<CircularImage>();
		headsImg.add(head1Img);
		headsImg.add(head2Img);
		headsImg.add(head3Img);
		headsImg.add(head4Img);
		headsImg.add(head5Img);

		headsTx = new ArrayList<TextView>();
		headsTx.add(head1Tx);
		headsTx.add(head2Tx);
		headsTx.add(head3Tx);
		headsTx.add(head4Tx);
		headsTx.add(head5Tx);
		cleasHeads();
	}

	/**
	 * Does nothing if it runs before initHeadView has built headsLy.
	 */
	void cleasHeads() {
		if (headsLy != null) {
			for (int i = 0; i < headsLy.size(); i++) {
				headsLy.get(i).setVisibility(View.GONE);
			}
		} else {
			return;
		}
	}
}
