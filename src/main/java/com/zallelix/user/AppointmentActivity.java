/*
 * Shows a map and a booking form so the user can request a visit for themselves or for a friend.
 * findView builds both forms and the map, and initialize starts a Baidu location client. Its
 * listener stores one location fix in the lng, lat, address, province and city fields, then stops
 * the client and enables the request button. The time comes from a picker dialog. For a friend
 * booking, the phone number comes from the form or from the contacts list. Pressing the request
 * button sends these shared fields through TradeBiz, and a request id in the reply opens
 * WaitMasterActivity.
 */
package com.zallelix.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.LogUtil;
import com.zallelix.user.library.utils.SystemIntentUtil;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.utils.ChooseDialogUtil;
import com.zallelix.user.utils.Executable;

/**
 * 
 * 选择约巡
 * 
 *
 */
public class AppointmentActivity extends BaseActivity implements
		View.OnClickListener, OnHttpListener {
	/**
	 * Disabled from initBaiduLocate until the first location arrives, and again right after a
	 * request is sent. onResponse and onFailure enable it again, and sendAppointment only sends
	 * while it is enabled, so a second request can't start while one is pending.
	 */
	private Button btnRequist;

	/**
	 * Request code given to the contacts picker and matched in onActivityResult.
	 */
	private static final int RESULT_CODE_CONTACTS = 1;
	/**
	 * Scan interval in milliseconds for the location client. The listener stops the client after
	 * its first fix, so normally only one fix is used.
	 */
	private static final int UPDATE_TIME = 6000;
	private static final int MAP_ZOOM_LEAV = 16;// 地图显示大小级别
	// 相关控件
	private EditText mMyselfEditText, mFriendEditText;
	private Button mMyselfTime, mFriendTime;
	private EditText mPhoneNumberEx;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Value sent as the booking type. The two tab buttons switch it, and it starts as a self
	 * booking to match the form shown first.
	 */
	private String type = TYPE_SELF;
	private static String TYPE_SELF = "0";// 给自己预约
	private static String TYPE_FRIEND = "1";// 给好友预约
	private RelativeLayout mViewChoose;
	private Button mMyselfBtn, mFriendBtn;
	private View mFriendView, mMyselfView;
	/**
	 * Like lat, address, province and city, this stays null until the listener stores a fix, so
	 * sendAppointment sends nothing before then.
	 */
	private String lng;// 经度
	private String lat;// 纬度
	private String address;// 当前地址
	private String province;// 省份
	private String city;// 城市
	private TradeBiz mTrade;
	private LocationClient mLocationClient;
	/**
	 * Shared by both forms: a time picked in either form replaces it, and switching tabs does not
	 * reset it.
	 */
	private String time;
	private String tel;
	private DbConfig mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.appointment);
	}

	@Override
	protected void findView() {
		mViewChoose = (RelativeLayout) findViewById(R.id.view_choose);
		btnRequist = (Button) findViewById(R.id.choose_btn);
		btnRequist.setOnClickListener(this);
		// Both forms are inflated once and swapped in and out of mViewChoose, so text typed in one
		// form survives switching tabs.
		mFriendView = LayoutInflater.from(this).inflate(
				R.layout.appointment_friend, null);
		mFriendView.findViewById(R.id.right_image).setOnClickListener(this);
		mPhoneNumberEx = (EditText) mFriendView.findViewById(R.id.phone_number);
		mFriendEditText = (EditText) mFriendView
				.findViewById(R.id.friend_address_ex);
		mFriendTime = (Button) mFriendView.findViewById(R.id.f_time_ex);
		mMyselfView = LayoutInflater.from(this).inflate(
				R.layout.appointment_myself, null);
		mMyselfEditText = (EditText) mMyselfView
				.findViewById(R.id.myself_address_ex);
		mMyselfTime = (Button) mMyselfView.findViewById(R.id.m_time_ex);
		mFriendTime.setOnClickListener(this);
		mMyselfTime.setOnClickListener(this);
		// The self form is shown first, matching the default type and the selected self button.
		mViewChoose.addView(mMyselfView);
		mMyselfBtn = (Button) findViewById(R.id.app_myself_btn);
		mFriendBtn = (Button) findViewById(R.id.app_friend_btn);
		mMyselfBtn.setOnClickListener(this);
		mFriendBtn.setOnClickListener(this);
		mMyselfBtn.setSelected(true);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// The zoom level is set here once; later calls to newLatLng move the centre but keep this
		// zoom.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(MAP_ZOOM_LEAV);
		mBaiduMap.animateMapStatus(u);
	}

	@Override
	protected void initialize() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 改变为默认的定位图标
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.FOLLOWING, true,
						null));
		// 百度定位
		initBaiduLocate();
		// The activity is the HTTP listener, so the booking result arrives in onResponse or
		// onFailure.
		mTrade = new TradeBiz(AppointmentActivity.this);
		mTrade.setHttpListener(this);
		mConfig = new DbConfig(this);
		// For a self order the phone number is the stored account mobile; a friend order sends the
		// number in the friend form, typed or picked from contacts.
		tel = mConfig.getUserMobile();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_myself_btn:
			// The container shows one form at a time. The form being added must first be detached,
			// because Android refuses to add a view that already has a parent.
			mViewChoose.removeAllViews();
			mViewChoose.addView(mMyselfView);
			mFriendBtn.setSelected(false);
			mMyselfBtn.setSelected(true);
			type = TYPE_SELF;
			// Switching back to self resets tel to the account mobile and drops any friend number
			// held in it.
			tel = mConfig.getUserMobile();
			break;
		case R.id.app_friend_btn:
			mViewChoose.removeAllViews();
			mViewChoose.addView(mFriendView);
			mFriendBtn.setSelected(true);
			mMyselfBtn.setSelected(false);
			type = TYPE_FRIEND;
			break;
		case R.id.choose_btn:
			// An empty stored user id means no one is signed in, so the sign-in screen opens
			// instead of sending.
			if (TextUtils.isEmpty(mConfig.getUserId())) {
				startIntent(SignActivity.class);
			} else {
				if (TYPE_FRIEND.equals(type)) {
					// The friend number is read when the button is pressed, so an edit made after
					// picking a contact wins.
					tel = mPhoneNumberEx.getText().toString();
				}
				System.out.println(type);
				System.out.println(tel);
				System.out.println(lng);
				sendAppointment(type, tel, lng, lat, address, province, city,
						time);
			}
			break;
		case R.id.right_image:
			// 查看现有的联系人列表
			SystemIntentUtil.gotoContactsList(AppointmentActivity.this,
					RESULT_CODE_CONTACTS);
			break;
		case R.id.f_time_ex:
			showTimeDialog(R.id.f_time_ex);
			break;
		case R.id.m_time_ex:
			showTimeDialog(R.id.m_time_ex);
			break;
		default:
			break;
		}
	}

	/**
	 * id records which time button opened the dialog, so the right button shows the result. Both
	 * branches store the same text, for example date D, hour "9" and minute "05" give "D 9:05".
	 */
	private void showTimeDialog(final int id) {
		ChooseDialogUtil.showDialog(this, R.layout.time_picker,
				new Executable() {

					@Override
					public void executeBirthday(String date, String hour,
							String minute) {
						// 时间选择后回调
						if (id == R.id.m_time_ex) {
							mMyselfTime.setText(date + " " + hour + ":" + minute);
							time = date + " " + hour + ":" + minute;
						} else if (id == R.id.f_time_ex) {
							mFriendTime.setText(date + " " + hour + ":" + minute);
							time = date + " " + hour + ":" + minute;
						}
					}
				});
	}

	/**
	 * 回调方法，从联系人页面回来的时候会执行这个方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CODE_CONTACTS:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// Each call to getPhoneNumber runs both contact queries again. The text field
					// and tel get the same number, or null when the lookup fails.
					mPhoneNumberEx.setText(getPhoneNumber(data));
					tel = getPhoneNumber(data);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the number in two steps. The picked contact URI gives the contact _ID, and that _ID
	 * selects the first row of the phone table. Any exception, such as an empty cursor or missing
	 * data, is logged and null is returned. The finally block closes whichever cursors were
	 * opened.
	 */
	private String getPhoneNumber(Intent data) {
		String phoneNumber = null;
		Cursor cursor = null;
		Cursor phone = null;
		try {
			Uri uri = data.getData();
			cursor = getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			String ContactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));

			phone = getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId,
							null, null);
			phone.moveToFirst();
			phoneNumber = phone.getString(phone
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

		} catch (Exception e) {
			LogUtil.error(this.getClass(), e.toString());
		} finally {
			if (phone != null) {
				phone.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return phoneNumber;
	}

	private void initBaiduLocate() {
		// The request button is greyed out and disabled until the listener receives a location.
		btnRequist.setBackgroundColor(getResources().getColor(R.color.gray));
		btnRequist.setEnabled(false);
		// 定位初始化
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setProdName("hbd");
		option.setScanSpan(UPDATE_TIME);
		// Asks the client for address details, which the listener reads to fill province, city,
		// district and street.
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new MyLocationListenner());
		mLocationClient.start();
		// Starts the client and asks for a fix at once instead of waiting a full scan interval.
		mLocationClient.requestLocation();
	}

	private void stopBaiduLocate() {
		// 停止并释放定位
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/** 新建一个预约 1 类型，2 电话, 3 经度 ，4 纬度，5 地址，6 省，7 市，8 服务时间 */
	private void sendAppointment(String type, String tel, String lng,
			String lat, String address, String province, String city,
			String time) {
		// 新建一个预约的异步方法
		if (mTrade != null && !TextUtils.isEmpty(tel)
				&& !TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat)
				&& !TextUtils.isEmpty(address) && !TextUtils.isEmpty(province)
				&& !TextUtils.isEmpty(city)) {
			// Empty location or phone fields stop the request silently. A missing time is the only
			// case the user is told about.
			if (TextUtils.isEmpty(time)) {
				ToastUtil.show(this, "请选择服务时间");
			} else {
				if (btnRequist.isEnabled()) {
					mTrade.sendAppointment(type, tel, lng, lat, address,
							province, city, time);
					// Blocks repeat taps until onResponse or onFailure enables the button again.
					btnRequist.setEnabled(false);
				}
			}
		}

	}

	@Override
	public void onResponse(Object response, int requestCode) {
		System.out.println("tracer______预约服务________" + response);
		// Only a non-empty String that isn't the literal "null" counts as a request id. Any reply
		// enables the button again, so the user can retry.
		btnRequist.setEnabled(true);
		if (response instanceof String
				&& (!TextUtils.isEmpty(response.toString()) && !"null"
						.equals(response.toString()))) {
			// For example a reply of "123" opens the waiting screen with reqid "123". An empty
			// reply, "null" or a non-String reply does nothing beyond enabling the button.
			String reqid = response.toString();
			Bundle bundle = new Bundle();
			bundle.putString("reqid", reqid);
			startIntent(WaitMasterActivity.class, bundle);// 跳转到等待界面，并传入reqid
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// A failure enables the button again and shows the server or network message.
		btnRequist.setEnabled(true);
		ToastUtil.show(this, msg);
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		stopBaiduLocate();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// With the map view nulled, a late location callback returns at the first check in
		// onReceiveLocation instead of touching a destroyed map.
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map view needs the activity's pause and resume calls passed on to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Handles one fix: draws it on the map, stores its coordinates and address parts, stops
		 * the client, enables the request button and fills both address fields.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不再处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 经纬度
			lng = String.valueOf(location.getLongitude());
			lat = String.valueOf(location.getLatitude());
			// getProvince or getCity can be null and throw here. In that case province, city and
			// address keep their earlier values, often null, so sendAppointment will refuse; the
			// user is told.
			try {
				province = location.getProvince().toString();
				city = location.getCity().toString();
				// 地址
				address = location.getProvince() + location.getCity()
						+ location.getDistrict() + location.getStreet();
			} catch (Exception e) {
				ToastUtil.show(AppointmentActivity.this, "无法定位你当前的位置，请您稍后重试");
				e.printStackTrace();
			}
			// The map is updated even when reading the address parts failed above.
			mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			// 停止定位请求
			stopBaiduLocate();
			btnRequist.setBackgroundResource(R.drawable.guide_next_btn);
			btnRequist.setEnabled(true);
			if (location != null) {
				try {
					// This display address leaves out the province. Joining a missing part adds
					// the text "null", so with city "X" and district null the result is "Xnull…"
					// and both address fields are cleared.
					String address = location.getCity()
							+ location.getDistrict() + location.getStreet();
					if (address.contains("null")) {
						mMyselfEditText.setText("");
						mFriendEditText.setText("");
					} else {
						mMyselfEditText.setText(address);
						mFriendEditText.setText(address);
					}
				} catch (Exception e) {
					mMyselfEditText.setText("");
					mFriendEditText.setText("");
					e.printStackTrace();
				}
			}
		}

		/**
		 * Empty, so POI results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
