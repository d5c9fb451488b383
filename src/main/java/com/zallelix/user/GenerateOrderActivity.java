/*
 * Lets the user place a service request from a map. A one-shot location fix fills the shared lat,
 * lng, province, city and street fields, centres the map, queries nearby masters, and then
 * installs a listener so every later drag re-reads the map centre, reverse geocodes it and queries
 * again. Holding the request button records an audio clip, and a clip of at least a second opens a
 * popup that also shows the typed message and the skill tags loaded for the category. The slider
 * chooses between an immediate request and a booking whose phone and time come back from
 * BookTimeActivity. Every TradeBiz call is preceded by addRequestCode, and onResponse dispatches
 * on that code; a successful send opens WaitMasterActivity and finishes this screen.
 */
package com.zallelix.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.model.CategoryResponse;
import com.zallelix.user.model.MasterResponse;
import com.zallelix.user.model.SendRequestResponse;
import com.zallelix.user.model.SkillResponse;
import com.zallelix.user.widget.tag.SingleTagView;
import com.zallelix.user.widget.tag.Tag;
import com.zallelix.user.widget.tag.TagView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateOrderActivity extends BaseActivity implements View.OnClickListener, OnHttpListener, View.OnTouchListener, SingleTagView.OnTagClickListener {
	// 生成订单
	public static final int TAB_DISTANCE = 0;
	/**
	 * Together with TAB_DISTANCE, these are the request codes handed to TradeBiz.addRequestCode
	 * before each call. onResponse switches on the code it gets back to tell a master list, a send
	 * result and a skill list apart.
	 */
	public static final int TAB_SEND_REQUIST = 1;
	public static final int TAB_GET_SKILL = 2;
	/**
	 * Milliseconds between two runs of mPollTask, which refreshes the recording level image.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * Scan span in milliseconds given to the location client; the client is stopped after the
	 * first usable fix anyway.
	 */
	private static final int UPDATE_TIME = 6000;
	private static final int MAP_ZOOM_LEAV = 16;
	/**
	 * Used twice: as the period of the seconds counter, and as the minimum press length in
	 * milliseconds that menuStopRecording accepts as a recording.
	 */
	private static final int SECOND_INTERVAL = 1000;
	private static final String DISTANCE = "distance";
	private static final String ASC = "asc";
	/**
	 * Compared with a skill's type to make its tag group single-choice, and also passed as the
	 * request type by the popup's send button.
	 */
	private static final String SINGLE = "1";
	/**
	 * Weight of the newest sample in getAmplitudeEMA. For example, with amp 3 and a previous mEMA
	 * of 1 the result is 0.6 * 3 + 0.4 * 1 = 2.2.
	 */
	private static final double EMA_FILTER = 0.6;
	/**
	 * Coordinates as decimal strings plus the address of the point a request is sent for. They are
	 * set by the first fix, then cleared and refilled after each map drag. sentRequest refuses to
	 * send while any of them is empty.
	 */
	private String lng, lat, province, city, street;
	private MediaRecorder mediaRecorder;
	/**
	 * File of the latest recording. Null means there is no clip to send, and every failed or
	 * too-short recording sets it back to null.
	 */
	private File audioCachePath;
	private Button btnRequist;
	private TextView locationTV, second, pop_second, titleTV, centitleTV, jobTV, taskTx, bookTimeTx, changeLiftTx, changeRightTx;
	/**
	 * Whole seconds counted by mSecondTesk during a press. It is sent as the clip length and
	 * decides whether the audio section is shown. It is reset on each press and after a send
	 * response.
	 */
	private int seconds = 0;
	private CategoryResponse categoryRsp;
	private MapView mMapView;
	private View mPopView = null;
	private DbConfig mDbConfig;
	private TradeBiz mTrade;
	private ImageView rateImg;
	private ImageView changeLiftmg, changeRightmg;
	private LinearLayout rateLayout;
	private String specialty_id;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private PopupWindow mPopWindow;
	private RelativeLayout audio_container, msg_container, changeLiftRl;
	private LinearLayout tagLayout;
	private EditText msg_et;
	private ImageView popAmin;
	/**
	 * Wall-clock times in milliseconds of the press and release of the request button. Their
	 * difference is the length checked against SECOND_INTERVAL.
	 */
	long starttime = 0, endtime = 0;
	private static final int ACTIVITY_BOOK_TIME_CODE = 111;

	@Override
	protected void onCreate(Bundle bundle, String tag) {
		setContentView(R.layout.generate_order);
	}

	@Override
	protected void findView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		btnRequist = (Button) findViewById(R.id.btnSave);
		// The button has both a touch and a click listener. onTouch returns false, so the touch is
		// not consumed and the btnSave click case still runs after release.
		btnRequist.setOnTouchListener(this);
		mBaiduMap = mMapView.getMap();// 得到百度地图
		// The zoom is applied before any fix arrives, so the first centring happens at this level.
		MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory.zoomTo(MAP_ZOOM_LEAV);
		mBaiduMap.animateMapStatus(mapstatusupdate);
		mMapView.showZoomControls(false);
		btnRequist.setOnClickListener(this);
		rateImg = (ImageView) findViewById(R.id.img_rate);
		second = (TextView) findViewById(R.id.tv_second);
		locationTV = (TextView) findViewById(R.id.tv_location);
		titleTV = (TextView) findViewById(R.id.tvTitle);
		jobTV = (TextView) findViewById(R.id.tv_job);
		rateLayout = (LinearLayout) findViewById(R.id.layout_rate);
		findViewById(R.id.img_key).setOnClickListener(this);
		findViewById(R.id.img_key_2).setOnClickListener(this);
		findViewById(R.id.go_list_btn).setOnClickListener(this);
		findViewById(R.id.btn_change_point).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
		taskTx = (TextView) findViewById(R.id.map_task_tx);
		taskTx.setOnClickListener(this);
		bookTimeTx = (TextView) findViewById(R.id.book_time_tx);
		bookTimeTx.setOnClickListener(this);
		changeLiftmg = (ImageView) findViewById(R.id.change_lift_img);
		changeLiftmg.setOnClickListener(this);
		changeLiftRl = (RelativeLayout) findViewById(R.id.change_lift_rl);
		changeLiftTx = (TextView) findViewById(R.id.change_lift_tx);
		// The left label starts red because isLift starts true, which means immediate-call mode.
		changeLiftTx.setTextColor(getResources().getColor(R.color.font_red));
		changeRightTx = (TextView) findViewById(R.id.change_right_tx);
		changeRightTx.setTextColor(getResources().getColor(R.color.font_gray));
	}

	@Override
	protected void initialize() {
		mBaiduMap.setMyLocationEnabled(true);
		MyLocationConfiguration.LocationMode mLocationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		// FOLLOWING mode keeps the map centred on each MyLocationData set. The null argument
		// leaves the default location icon.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mLocationMode, true, null));
		initBaiduLocate();
		// When this extra is absent, specialty_id stays null. Neither skills nor masters are then
		// fetched, because getSkills and getMasters both skip empty ids.
		categoryRsp = (CategoryResponse) getIntent().getSerializableExtra("categoryrsp");
		mDbConfig = new DbConfig(this);

		mTrade = new TradeBiz(this);
		mTrade.setHttpListener(this);

		/* 设置系统标题 */
		if (categoryRsp != null) {
			titleTV.setText(categoryRsp.getName());
			jobTV.setText(getResources().getString(R.string.location_discription) + categoryRsp.getCraftsman_title());
			specialty_id = categoryRsp.getId();
		}

		if (!TextUtils.isEmpty(specialty_id)) {
			getSkills(specialty_id);
		}

		// The popup view is inflated once here and reused each time showPopup opens it; skill rows
		// are added to its tagLayout when the skill list arrives.
		initPopup();
	}

	/**
	 * 初始化popup窗体
	 */
	private void initPopup() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mPopView = mInflater.inflate(R.layout.require_popup, null);
		mPopView.findViewById(R.id.btnSend).setOnClickListener(this);
		pop_second = (TextView) mPopView.findViewById(R.id.tv_second);
		audio_container = (RelativeLayout) mPopView.findViewById(R.id.audio_container);
		msg_container = (RelativeLayout) mPopView.findViewById(R.id.text_container);
		// This is the popup's own message field. showPopup copies the activity layout's
		// R.id.msg_et text into it, and sentRequest reads the message from this one.
		msg_et = (EditText) mPopView.findViewById(R.id.msg_et);
		popAmin = (ImageView) mPopView.findViewById(R.id.img_amin);
		mPopView.findViewById(R.id.layout_sound_play).setOnClickListener(this);
		tagLayout = (LinearLayout) mPopView.findViewById(R.id.layout_require_tag);
	}

	/**
	 * Builds one skill row for the popup. Each tag gets the row index i as its id, and a fresh
	 * empty list is appended to allTagList, so for a non-null rsp onTagClick can find that row's
	 * selections at allTagList.get(i) and getPotions can pair them with keys.get(i).
	 */
	private View addView(SkillResponse rsp, int i) {
		View view = null;
		if (rsp != null) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.require_popup_item, null);
			TextView title = (TextView) view.findViewById(R.id.tv_skillTitle);
			SingleTagView tagViews = (SingleTagView) view.findViewById(R.id.tagview);
			List<Tag> tags = new ArrayList<Tag>();
			title.setText(rsp.getTitle());

			// A contents string such as "a,b,c" becomes three unchecked tags in this row.
			for (String skill : skills(rsp.getContents())) {
				Tag tag = new Tag();
				tag.setId(i);
				tag.setTitle(skill);
				tag.setChecked(false);
				tag.setBackgroundResId(R.drawable.radio_btn);
				tags.add(tag);
			}
			List<Tag> valueTags = new ArrayList<Tag>();
			allTagList.add(valueTags);
			if (rsp.getType().equals(SINGLE)) {
				tagViews.setIsSingle(true);
			} else {
				tagViews.setIsSingle(false);
			}

			tagViews.setTags(tags);
			tagViews.setOnTagClickListener(this);
		}
		return view;

	}

	/**
	 * Splits a comma-separated list. String.split drops trailing empty parts, so "a,b," gives [a,
	 * b], an empty string gives one empty item, and a null content throws NullPointerException.
	 */
	private List<String> skills(String content) {
		String[] skills = content.split(",");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < skills.length; i++) {
			list.add(skills[i]);
		}
		return list;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Handles a fix. It stores the coordinates and address, moves the map there, asks for
		 * masters sorted by distance, stops locating and enables the request button. Only then
		 * does it install the drag listener, so map moves before the first fix change nothing.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location == null || mMapView == null)
				return;
			lng = String.valueOf(location.getLongitude());
			lat = String.valueOf(location.getLatitude());
			province = location.getProvince();
			city = location.getCity();
			street = location.getAddrStr();
			// Accuracy comes from the fix radius, and the heading is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(mapStatusUpdate);
			locationTV.setText(street);
			// Masters are queried around the fix in ascending distance order, starting at page
			// "0".
			getMasters(DISTANCE, lng, lat, ASC, "0", specialty_id);
			// Locating stops after this fix, so later positions come from dragging the map or from
			// the point picker, not from GPS.
			stopBaiduLocate();
			btnRequist.setBackgroundResource(R.drawable.guide_next_btn);
			btnRequist.setEnabled(true);
			mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
				public void onMapStatusChangeStart(MapStatus arg0) {
				}

				// isFirst skips the first finished status change, the one caused by centring on
				// the fix above, so the fix's own address and the query already sent are kept.
				// Each later finish re-reads the centre, starts a reverse geocode for it and
				// queries masters there.
				public void onMapStatusChangeFinish(MapStatus arg0) {
					// getCenterPoint
					if (!isFirst) {
						// Clearing the old values first means sentRequest refuses to send until
						// getAddress has filled province, city and street for the new centre.
						locationTV.setText("");
						lat = null;
						lng = null;
						province = null;
						city = null;
						street = null;
						// targetScreen is the screen point the map centres on. Projecting it back
						// gives the latitude and longitude under the centre.
						int centerScreenX = mBaiduMap.getMapStatus().targetScreen.x;
						int centerScreenY = mBaiduMap.getMapStatus().targetScreen.y;
						LatLng target = mBaiduMap.getProjection().fromScreenLocation(new Point(centerScreenX, centerScreenY));
						lat = String.valueOf(target.latitude);
						lng = String.valueOf(target.longitude);
						getAddress(target);
						// Masters are queried right away with the new coordinates and do not wait
						// for the address reply.
						getMasters(DISTANCE, lng, lat, ASC, "0", specialty_id);
					}
					if (isFirst) {
						isFirst = false;
					}
				}

				public void onMapStatusChange(MapStatus arg0) {
				}
			});
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private Boolean isFirst = true;

	/**
	 * Greys out and disables the request button until onReceiveLocation enables it. The options
	 * ask for GPS, the given coordinate type, battery-saving mode and an address-bearing fix every
	 * UPDATE_TIME ms. requestLocation asks for a fix right after start.
	 */
	private void initBaiduLocate() {
		btnRequist.setBackgroundColor(getResources().getColor(R.color.gray));
		btnRequist.setEnabled(false);
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setProdName("hbd");
		option.setScanSpan(UPDATE_TIME);
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new MyLocationListenner());
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	/**
	 * The isStarted guard makes a second call, such as the one in onDestroy after the first fix,
	 * do nothing. Nulling the client lets that guard fail fast.
	 */
	private void stopBaiduLocate() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mBaiduMap.setMyLocationEnabled(false);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	private void getLocation(LatLng loc) {
		LatLng llpoint = new LatLng(loc.latitude, loc.longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.mark);
		OverlayOptions option = new MarkerOptions().position(llpoint).icon(bitmap);
		mBaiduMap.addOverlay(option);
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(llpoint);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
	}

	/**
	 * setMyLocationEnabled(false) is repeated here because stopBaiduLocate skips it when the
	 * client is already stopped. MapView gets its own onDestroy as the map SDK lifecycle needs,
	 * and the HTTP listener set in initialize is cleared.
	 */
	@Override
	protected void onDestroy() {
		stopBaiduLocate();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mTrade.setHttpListener(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// MapView is told about pause and resume alongside the activity, as the map SDK requires.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	private String getLocationAddress(double currentLatitude, double currentLongitude) {
		String add = "";
		Geocoder gc = new Geocoder(getBaseContext(), Locale.getDefault());
		try {
			Address address = gc.getFromLocation(currentLatitude, currentLongitude, 1).get(0);
			if (address.getMaxAddressLineIndex() >= 2) {
				add = address.getAddressLine(1) + address.getAddressLine(2);

			} else {
				add = address.getAddressLine(1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return add;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// When no user id is stored, this opens sign-in. Otherwise it hides the recording level
		// indicator that the press had shown.
		case R.id.btnSave:

			if (TextUtils.isEmpty(mDbConfig.getUserId())) {
				startIntent(SignActivity.class);
			} else {
				rateLayout.setVisibility(View.GONE);
			}

			break;
		case R.id.send_btn:
			// Toggles the popup, creating it on first use exactly as showPopup does.
			if (mPopWindow == null) {
				mPopWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			if (mPopWindow.isShowing()) {
				closePop();
			} else {

				showPopup();
			}

			break;
		case R.id.go_list_btn:
			// lat and lng are passed as strings, and they are null until the first fix arrives.
			Bundle bundle = new Bundle();
			bundle.putSerializable("categoryrsp", categoryRsp);
			bundle.putString("lon", lng);
			bundle.putString("lat", lat);
			startIntent(MasterListActivity.class, bundle);
			break;
		case R.id.btn_change_point:
			// The picker is started with request code 0. onActivityResult reads its point by
			// result code 0.
			startActivityForResult(SeachLocationActivity.class, 0);
			break;
		case R.id.map_task_tx:
			// Taps are ignored while the slider animates (isch). At the left position an immediate
			// request of type "1" is sent. At the right position a booking is started, which needs
			// a known street. BookTimeActivity's answer returns under ACTIVITY_BOOK_TIME_CODE.
			if (!isch) {
				if (isLift) {
					// 即时呼叫
					sentRequest("1", null, null);
				} else {
					// 预约
					if (!TextUtils.isEmpty(street)) {
						Intent intent = new Intent(GenerateOrderActivity.this, BookTimeActivity.class);
						intent.putExtra("adr", street);
						startActivityForResult(intent, ACTIVITY_BOOK_TIME_CODE);
					} else {
						ToastUtil.show(GenerateOrderActivity.this, "无法定位当前的位置，请您稍后重试");
					}
				}
			}
			break;
		case R.id.change_lift_img:
			if (changeLiftmg.getVisibility() == View.VISIBLE) {
				// x is the slider's travel, the track width minus the thumb width. For example, a
				// 200 px track and an 80 px thumb give 120 px. Under 10 px nothing moves.
				x = changeLiftRl.getWidth() - changeLiftmg.getWidth();
				if (x >= 10) {
					setAnimation();
					changeLiftmg.startAnimation(translation);
				}
			}
			break;
		// The two key images swap between the text input bar and the voice bar.
		case R.id.img_key:
			((LinearLayout) findViewById(R.id.bottom_input_ll)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.bottom_ll)).setVisibility(View.GONE);
			break;
		case R.id.img_key_2:
			((LinearLayout) findViewById(R.id.bottom_input_ll)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.bottom_ll)).setVisibility(View.VISIBLE);
			break;
		case R.id.layout_sound_play:
			// Plays the latest clip and runs the frame animation on the popup's speaker image
			// while it plays.
			if (audioCachePath != null) {
				playmediaplaysounds(audioCachePath.getAbsolutePath(), popAmin, R.drawable.audio_plays);
			}
			break;
		case R.id.btnSend:
			// The popup's send button sends type SINGLE with no phone or time and closes the
			// popup.
			sentRequest(SINGLE, null, null);
			closePop();
			break;

		default:
			break;
		}
	}

	/** The point of the latest reverse geocode; see getAddress. */
	private LatLng addressTarget;

	/**
	 * Reverse geocodes l asynchronously with a new GeoCoder, which its own reverse callback
	 * destroys. Only a successful reply for the latest point fills province, city and street. On
	 * failure a toast is shown and those fields stay null, so sentRequest keeps refusing.
	 */
	void getAddress(final LatLng l) {
		// The target is recorded before the request goes out, so a later call replaces it and an
		// older reply fails the identity check below.
		addressTarget = l;
		try {
			final GeoCoder mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
				public void onGetGeoCodeResult(GeoCodeResult result) {
					if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

					}
				}

				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					mSearch.destroy();
					// A reply to an earlier point is dropped, so the address stays that of lat and lng.
					if (l != addressTarget) {
						return;
					}
					if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
						ToastUtil.show(GenerateOrderActivity.this, "无法定位当前的位置，请您稍后重试");
						return;
					}
					// Filling these fields, which the drag listener had cleared, is what lets
					// sentRequest proceed again.
					province = result.getAddressDetail().province;
					city = result.getAddressDetail().city;
					street = result.getAddress();
					locationTV.setText(street);
				}
			});
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(l));
		} catch (Exception e) {
			ToastUtil.show(GenerateOrderActivity.this, "无法定位当前的位置");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code. 0 is also Activity.RESULT_CANCELED.
		// When data or its extras are null, the exception is caught and printed and no marker is
		// added.
		switch (resultCode) {
		case 0:

			try {
				double lon = data.getExtras().getDouble("lng");
				double lat = data.getExtras().getDouble("lat");
				LatLng loc = new LatLng(lat, lon);
				getLocation(loc);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		// A booking is sent as type "2" only when both the phone and the booking time came back
		// non-empty.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_BOOK_TIME_CODE:
				if (data != null) {
					String tel = data.getStringExtra("tel");
					String bookTime = data.getStringExtra("booktime");
					if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(bookTime)) {
						sentRequest("2", tel, bookTime);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sends a request of the given type after checking that coordinates and the full address are
	 * known. The button's enabled state guards against a second send: it is disabled after sending
	 * and re-enabled by onResponse or onFailure. When the button is disabled, the call returns
	 * silently with no toast.
	 */
	public void sentRequest(String type, String tel, String booktime) {
		if (mTrade != null) {
			if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
				if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(street)) {
					if (btnRequist.isEnabled()) {
						mTrade.addRequestCode(TAB_SEND_REQUIST);
						// Selected tags are turned into a JSON array, one entry per skill title,
						// by getPotions.
						String option = getPotions(keys, allTagList);
						// If a recording exists, the audio path and its length in seconds go with
						// the request. Otherwise the form without sound is used. Both carry tel,
						// booktime and type.
						if (audioCachePath != null) {
							mTrade.sentRequests("1", lng, lat, province, city, street, "", "0", audioCachePath.getAbsolutePath(), seconds + "", option,
									specialty_id, msg_et.getText().toString(), tel, booktime, type);
						} else {
							mTrade.sentRequestsWithNoSound("1", lng, lat, province, city, street, "", "0", option, specialty_id,
									msg_et.getText().toString(), tel, booktime, type);
						}
						btnRequist.setEnabled(false);
					}
				} else {
					ToastUtil.show(this, "无法定位你当前的位置，请您稍后重试");
				}
			} else {
				ToastUtil.show(this, "无法定位你当前的位置，请您稍后重试");
			}
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		switch (requestCode) {
		// The body is parsed as a JSON object into masters, whose markers replace those of the
		// previous query.
		case TAB_DISTANCE:
			JSONObject results;
			try {
				results = new JSONObject(response.toString());
				List<MasterResponse> list = MasterResponse.constructResponse(results);
				addOverlayNew(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case TAB_SEND_REQUIST:
			// The button is re-enabled before parsing, so a send can be retried if parsing fails.
			btnRequist.setEnabled(true);
			if (response instanceof String) {
				// The clip length is reset once a send reply arrives, even when its body is empty.
				seconds = 0;
				if (!TextUtils.isEmpty(response.toString())) {
					try {
						JSONObject result = new JSONObject(response.toString());
						SendRequestResponse rsp = new SendRequestResponse(result);
						Bundle bundle = new Bundle();
						bundle.putString("reqid", rsp.getOrder_id());
						bundle.putString("sendNum", rsp.getSendNum());
						bundle.putSerializable("categoryrsp", categoryRsp);
						// The order id is stored through DbConfig before WaitMasterActivity opens,
						// and finish removes this screen.
						mDbConfig.setReqID(rsp.getOrder_id());
						startIntent(WaitMasterActivity.class, bundle);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			break;
		case TAB_GET_SKILL:
			if (response instanceof String) {
				if (!TextUtils.isEmpty(response.toString())) {
					try {
						// The body is a JSON array of skills. For each one, its title goes to keys
						// and its row to the popup, with the same index i used for both.
						JSONArray result = new JSONArray(response.toString());
						List<SkillResponse> list = SkillResponse.constructResponse(result);
						int i = 0;
						for (SkillResponse rsp : list) {
							keys.add(rsp.getTitle());
							tagLayout.addView(addView(rsp, i));
							i++;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Any failed call re-enables the request button, including master and skill queries, and
		// its message is shown.
		btnRequist.setEnabled(true);
		ToastUtil.show(this, msg.toString());
	}

	/**
	 * Created during construction on the main thread, so the recording runnables all run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Pending task that shows the level indicator 300 ms after a press. ACTION_UP removes it, so a
	 * quicker tap never shows it.
	 */
	private Runnable mShowRate;
	private double mEMA = 0.0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int ea = event.getAction();
		switch (ea) {
		// On press, the start time is taken, the indicator is scheduled, the counter is reset and
		// recording starts.
		case MotionEvent.ACTION_DOWN:
			starttime = System.currentTimeMillis();
			mHandler.postDelayed(mShowRate = new Runnable() {
				@Override
				public void run() {
					rateLayout.setVisibility(View.VISIBLE);
				}
			}, 300);
			seconds = 0;
			second.setText("0");
			menuStartRecording();
			break;
		case MotionEvent.ACTION_UP:
			endtime = System.currentTimeMillis();
			// For example, a 1500 ms hold is kept as a clip, while an 800 ms hold is rejected in
			// menuStopRecording.
			long time = endtime - starttime;
			System.out.println(time);
			menuStopRecording(time);
			// The audio section shows only if mSecondTesk ticked at least once, which means a hold
			// of at least one second.
			if (seconds == 0) {
				audio_container.setVisibility(View.GONE);

			} else {
				audio_container.setVisibility(View.VISIBLE);
			}
			pop_second.setText(seconds + "'");
			// Stops the amplitude and seconds loops. Both reschedule themselves and would
			// otherwise run forever. The level indicator of a quick tap, not shown yet, is dropped
			// too.
			mHandler.removeCallbacks(mPollTask);
			mHandler.removeCallbacks(mSecondTesk);
			mHandler.removeCallbacks(mShowRate);
			break;
		}

		// Returning false leaves the event unconsumed, so the button still gets pressed state and
		// its click.
		return false;
	}

	private void menuStartRecording() {
		// A missing card only shows a toast; recording still goes ahead because fileCache falls
		// back to the app cache directory.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getApplicationContext(), "内存卡不存在！", Toast.LENGTH_SHORT).show();
		}

		try {
			// A new recorder is made per press. The calls follow the order MediaRecorder requires:
			// source, then format, then output file and encoder, then prepare before start.
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			String soundName = System.currentTimeMillis() + ".wav".toString();
			// The name comes from the current time in milliseconds, so each press writes a new
			// file.
			audioCachePath = new File(fileCache(), soundName);
			mediaRecorder.setOutputFile(audioCachePath.getAbsolutePath());
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.prepare();
			mediaRecorder.start();
			System.out.println("MaxVolum" + mediaRecorder.getMaxAmplitude());
			// Both loops are scheduled only after start succeeds. A failed start leaves nothing to
			// remove on release.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			mHandler.postDelayed(mSecondTesk, SECOND_INTERVAL);
			Toast.makeText(getApplicationContext(), "开始录音!", Toast.LENGTH_SHORT).show();
		} catch (RuntimeException | IOException e) {
			// RuntimeException: start() throws a plain one when the microphone is busy.
			e.printStackTrace();
			// A recorder that failed to start is released, and its file, never written, not sent.
			mediaRecorder.release();
			audioCachePath = null;
		}
	}

	/**
	 * Stops and releases the recorder only when a clip file exists and a recorder is set.
	 * Otherwise, as after a failed start, it does nothing.
	 */
	private void menuStopRecording(long time) {
		try {
			if (audioCachePath != null && audioCachePath.exists() && mediaRecorder != null) {
				mediaRecorder.stop();
				mediaRecorder.release();
				rateLayout.setVisibility(View.GONE);
				// Recordings under SECOND_INTERVAL, which is 1000 ms, are rejected with a toast.
				// The recorder has already been stopped and released, and the clip is not sent.
				if (time >= SECOND_INTERVAL) {
					// A kept clip opens the popup so the user can review it before sending.
					showPopup();
				} else {
					ToastUtil.show(this, "录音时间太短！");
					rateLayout.setVisibility(View.GONE);
					audioCachePath = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// stop() throws when nothing was recorded: the recorder is released all the same and
			// the clip is not sent.
			mediaRecorder.release();
			audioCachePath = null;
		}
	}

	/**
	 * MediaRecorder.getMaxAmplitude returns the peak since its previous call. Each run therefore
	 * shows the peak of the last 300 ms, then reschedules itself.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = getAmplitude(mediaRecorder);
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * Scales the raw peak to the levels updateDisplay switches on. It returns 0 when no recorder
	 * is set.
	 */
	public double getAmplitude(MediaRecorder mediaRecorder) {
		if (mediaRecorder != null) {
			return mediaRecorder.getMaxAmplitude() / 2700.0;
		} else {
			return 0;
		}
	}

	/**
	 * Exponential moving average of getAmplitude. mEMA persists across calls, so each result
	 * blends the new sample with all earlier ones.
	 */
	public double getAmplitudeEMA(MediaRecorder mediaRecorder) {
		double amp = getAmplitude(mediaRecorder);
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;

		return mEMA;
	}

	/**
	 * Picks a directory for clips: <external storage>/<package>/audio when storage is mounted,
	 * otherwise the app's internal cache. The directory is created when missing.
	 */
	private File fileCache() {
		File cacheDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File extDir = Environment.getExternalStorageDirectory();
			String cache = extDir.getAbsolutePath() + "/" + getPackageName() + "/" + "audio";
			cacheDir = new File(cache);
		} else {
			cacheDir = this.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	private void updateDisplay(double signalEMA) {

		// The value comes from getAmplitude, which is the raw peak divided by 2700. For example,
		// 8100 / 2700 = 3 falls in case 3 and shows the second level. A peak of 32767 gives 12,
		// which shows the highest level with 10 and 11.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			rateImg.setImageResource(R.drawable.bulid_rate_frist);
			break;
		case 2:
		case 3:
			rateImg.setImageResource(R.drawable.bulid_rate_second);
			break;
		case 4:
		case 5:
			rateImg.setImageResource(R.drawable.bulid_rate_third);
			break;
		case 6:
		case 7:
			rateImg.setImageResource(R.drawable.bulid_rate_forth);
			break;
		case 8:
		case 9:
			rateImg.setImageResource(R.drawable.bulid_rate_fifth);
			break;
		case 10:
		case 11:
		case 12:
			rateImg.setImageResource(R.drawable.bulid_rate_sixth);
			break;
		default:
			rateImg.setImageResource(R.drawable.bulid_rate_frist);
			break;
		}
	}

	/**
	 * Ticks once per second starting one second after start. For example, a 2.5 s hold ends with
	 * seconds at 2.
	 */
	private Runnable mSecondTesk = new Runnable() {
		public void run() {
			seconds++;
			second.setText(seconds + "'");
			mHandler.postDelayed(mSecondTesk, SECOND_INTERVAL);

		}
	};

	/** The master markers addOverlayNew drew for the last query. */
	private List<Overlay> masterOverlays = new ArrayList<Overlay>();

	private void addOverlayNew(List<MasterResponse> list) {
		// The previous query's markers are taken off first, so each master shows once.
		for (Overlay overlay : masterOverlays) {
			overlay.remove();
		}
		masterOverlays.clear();
		for (MasterResponse rsp : list) {
			View view = LayoutInflater.from(this).inflate(R.layout.mester_map_info, null);
			ImageView bt = (ImageView) view.findViewById(R.id.imageView);
			TextView nameTx = (TextView) view.findViewById(R.id.tv_master_name);
			TextView priceTx = (TextView) view.findViewById(R.id.tv_master_price);
			RatingBar bar = (RatingBar) view.findViewById(R.id.app_ratingbar);
			nameTx.setText(rsp.getNickname());
			priceTx.setText("平均" + rsp.getPrice() + "元");
			// The star value is read as a number from 0 to 100 and scaled to five stars. For
			// example, "80" gives 80 * 5 / 100 = 4.0.
			bar.setRating(Float.valueOf(rsp.getStar()) * 5 / 100);
			ImageLoader.getInstance().displayImage(rsp.getSmall_Header(), bt);
			// The shop coordinates are strings parsed with Double.valueOf. A non-numeric value
			// throws NumberFormatException, which the JSONException catch in onResponse does not
			// handle.
			LatLng point = new LatLng(Double.valueOf(rsp.getShopLat()), Double.valueOf(rsp.getShopLon()));

			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
			// 在地图上添加Marker，并显示
			masterOverlays.add(mBaiduMap.addOverlay(option));
		}
	}

	/**
	 * Turns a view that is never attached to a window into a bitmap for a marker icon.
	 */
	private Bitmap getViewBitmap(View addViewContent) {
		   addViewContent.setDrawingCacheEnabled(true);
		   
		   // With no parent to size it, the view is measured with UNSPECIFIED to get its natural
		   // size, then laid out at that size, because the drawing cache needs a laid-out view.
		   addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, 
		         View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, 
		         View.MeasureSpec.UNSPECIFIED));
		   addViewContent.layout(0, 0, 
		     addViewContent.getMeasuredWidth(), 
		     addViewContent.getMeasuredHeight());
		   
		   addViewContent.buildDrawingCache();
		   Bitmap cacheBitmap = addViewContent.getDrawingCache();
		   Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		   return bitmap;
		}

	private void addOverlay(List<MasterResponse> list) {

		int i = 0;
		for (MasterResponse rsp : list) {
			LatLng point = new LatLng(Double.valueOf(rsp.getShopLat()), Double.valueOf(rsp.getShopLon()));

			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.mark);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

			Marker marker = (Marker) mBaiduMap.addOverlay(option);
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", rsp);
			marker.setExtraInfo(bundle);
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					try {
						LatLng l = marker.getPosition();
						MasterResponse rsp = (MasterResponse) marker.getExtraInfo().get("info");
						LatLng point = new LatLng(Double.valueOf(l.latitude), Double.valueOf(l.longitude));
						addView(rsp, point);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return false;
				}
			});
			i++;
		}
	}

	private void addView(MasterResponse rsp, final LatLng point) {

		final View layout = LayoutInflater.from(this).inflate(R.layout.mester_map_info, null);
		ImageView bt = (ImageView) layout.findViewById(R.id.imageView);
		TextView nameTx = (TextView) layout.findViewById(R.id.tv_master_name);
		TextView priceTx = (TextView) layout.findViewById(R.id.tv_master_price);
		RatingBar bar = (RatingBar) layout.findViewById(R.id.app_ratingbar);
		nameTx.setText(rsp.getNickname());
		priceTx.setText("平均" + rsp.getPrice() + "元");
		bar.setRating(Float.valueOf(rsp.getStar()) * 5 / 100);
		ImageLoader.getInstance().displayImage(rsp.getSmall_Header(), bt, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				try {
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};

					InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), point, -100, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
				} catch (Exception e) {
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};

					InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), point, -100, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
				} catch (Exception e) {
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Returns true for null, for "", and for strings made only of spaces, tabs, carriage returns
	 * or line feeds (codes 32, 9, 13, 10). For example, " \n" gives true and " a" gives false.
	 */
	public static boolean isEmpty(String inStr) {
		boolean isEmpty = true;
		if (inStr != null && !"".equals(inStr)) {
			for (int i = 0; i < inStr.length(); i++) {
				char c = inStr.charAt(i);
				if ((c != 32) && (c != 9) && (c != 13) && (c != 10)) {
					isEmpty = false;
					break;
				}
			}
		}
		return isEmpty;
	}

	/**
	 * Opens the review popup at the bottom of the root view. It is called after a kept recording
	 * and from the send button.
	 */
	private void showPopup() {
		if (mPopWindow == null) {
			mPopWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// This is the activity layout's message field, not the popup's msg_et. Its text is copied
		// into the popup only when it is not blank, and otherwise the message section is hidden.
		EditText et = (EditText) findViewById(R.id.msg_et);
		if (isEmpty(et.getText().toString())) {
			msg_container.setVisibility(View.GONE);
		} else {
			msg_container.setVisibility(View.VISIBLE);
			msg_et.setText(et.getText());
		}

		if (seconds == 0) {
			audio_container.setVisibility(View.GONE);
		} else {
			audio_container.setVisibility(View.VISIBLE);
		}
		mPopWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Callers reach this only after mPopWindow exists: from send_btn right after creating it, and
	 * from the popup's own send button.
	 */
	private void closePop() {
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}

	/**
	 * Plays a file synchronously, since prepare runs on the calling thread, and swaps the image
	 * for a frame animation background while it plays. The player is released on completion or on
	 * any failure.
	 */
	public synchronized void playmediaplaysounds(String path, final ImageView img, int anim) {
		MediaPlayer mediaplayer = new MediaPlayer();
		try {
			mediaplayer.setDataSource(path);
			mediaplayer.prepare();
			mediaplayer.start();
			img.setImageDrawable(null);
			img.setBackgroundResource(anim);
			final AnimationDrawable animator = (AnimationDrawable) img.getBackground();
			animator.start();
			final int bg = R.drawable.bulid_thirds;
			// On completion, the animation stops, the static image is restored and the player is
			// released.
			mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					animStop(img, animator, bg);
					mp.release();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			mediaplayer.release();
		}
	}

	/**
	 * Stops whichever frame animation is the image's current background, then sets bg as the image
	 * drawn over it.
	 */
	public void animStop(ImageView img, AnimationDrawable animator, int bg) {
		AnimationDrawable frameAnim = (AnimationDrawable) img.getBackground();
		frameAnim.stop();
		img.setImageResource(bg);
		img.setImageDrawable(getResources().getDrawable(bg));
	}

	/**
	 * Does nothing without a specialty id. Otherwise it registers TAB_DISTANCE and asks TradeBiz
	 * for technicians with the given sort and page, plus the fixed "5000" argument.
	 */
	private void getMasters(String type, String lon, String lat, String sequence, String pageNum, String specialty_id) {
		if (!TextUtils.isEmpty(specialty_id)) {
			mTrade.addRequestCode(TAB_DISTANCE);
			mTrade.getTechnicians(type, lon, lat, sequence, pageNum, specialty_id, "5000");
		}
	}

	/**
	 * Registers TAB_GET_SKILL before asking for the skill rows of the specialty.
	 */
	private void getSkills(String s_id) {
		if (!TextUtils.isEmpty(s_id)) {
			mTrade.addRequestCode(TAB_GET_SKILL);
			mTrade.getSkill(s_id);
		}
	}

	/**
	 * Selected tags per skill row. The list index equals the tag id and the matching index in
	 * keys.
	 */
	List<List<Tag>> allTagList = new ArrayList<List<Tag>>();
	/**
	 * Skill titles in the order the server returned them; getPotions pairs each one with
	 * allTagList at the same index.
	 */
	private List<String> keys = new ArrayList<String>();

	/**
	 * Updates the selections of the row whose index is the tag's id and recolours the tapped tag.
	 */
	@Override
	public void onTagClick(TagView tagView, Tag tag, boolean ischeck) {
		int flag = tag.getId();
		// With ischeck, the row's selection is replaced by this tag alone. For example, tapping B
		// after A leaves [B].
		if (ischeck) {
			allTagList.get(flag).clear();
			allTagList.get(flag).add(tag);
			tag.setChecked(true);
			tagView.setBackgroundResource(R.drawable.guide_next_btn);
		} else {
			// Otherwise, a tap toggles this tag in and out of the row's selection, following its
			// checked flag.
			if (tag.isChecked()) {
				allTagList.get(flag).remove(tag);
				tag.setChecked(false);
				tagView.setBackgroundResource(R.drawable.radio_btn);
			} else {
				allTagList.get(flag).add(tag);
				tag.setChecked(true);
				tagView.setBackgroundResource(R.drawable.guide_next_btn);
			}
		}
	}

	/**
	 * Builds one SkillResponse per skill title, with its selected tag titles joined by commas, and
	 * serialises the list with Gson.
	 */
	private String getPotions(List<String> list, List<List<Tag>> tagList) {
		List<SkillResponse> rsps = new ArrayList<SkillResponse>();
		for (int i = 0; i < list.size(); i++) {
			SkillResponse rsp = new SkillResponse();
			rsp.setTitle(list.get(i));
			StringBuffer buffer = new StringBuffer();
			for (Tag tag : tagList.get(i)) {
				buffer.append(tag.getTitle() + ",");
			}
			String contents = "";
			// The trailing comma is cut off, so selections A and B give "A,B" and a row with no
			// selection gives "".
			if (!TextUtils.isEmpty(buffer)) {
				contents = buffer.substring(0, buffer.length() - 1);
			}
			rsp.setContents(contents);
			rsps.add(rsp);
		}

		Gson gson = new Gson();
		String skill = gson.toJson(rsps);
		return skill;
	}

	Animation translation;
	int x = 0;
	/**
	 * isLift is true while the thumb is at the left, which means immediate-call mode. isch is true
	 * while the slider animates, and map_task_tx taps are ignored then.
	 */
	boolean isLift = true, isch = false;

	/**
	 * Builds the slide animation for the current side. It needs x to be set first, as the
	 * change_lift_img case does.
	 */
	void setAnimation() {

		if (isLift) {
			// 向右
			translation = new TranslateAnimation(0, x, 0, 0);
		} else {
			// 向左
			translation = new TranslateAnimation(0, -x, 0, 0);
		}

		translation.setDuration(400);
		// fillAfter holds the moved image until onAnimationEnd moves the real view.
		translation.setFillAfter(true);
		translation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isch = true;
				changeLiftTx.setTextColor(getResources().getColor(R.color.font_gray));
				changeRightTx.setTextColor(getResources().getColor(R.color.font_gray));
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The drawn position is made permanent through a left margin of x or 0. The
				// animation is then cleared, so the view is not offset twice, isLift flips, and
				// the label for the new side turns red.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(changeLiftmg.getLayoutParams());
				if (isLift) {
					isLift = false;
					params.setMargins(x, 0, 0, 0);
					changeRightTx.setTextColor(getResources().getColor(R.color.font_red));
				} else {
					isLift = true;
					params.setMargins(0, 0, 0, 0);
					changeLiftTx.setTextColor(getResources().getColor(R.color.font_red));
				}
				changeLiftmg.clearAnimation();
				changeLiftmg.setLayoutParams(params);

				isch = false;

			}
		});

	}

}
