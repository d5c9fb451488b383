/*
 * Lets the user pick an address on a Baidu map and returns it to the caller. Once findView and
 * initialize have set up the map and list, a location client delivers one fix, stops itself,
 * recentres the map and reverse-geocodes that point. After that, each finger lift on the map
 * triggers a reverse geocode of the map centre. getAddress fills the shared adapter with the
 * centre's address plus nearby POIs and sets adapter.info, which the list click recentres on and
 * send reads. send snapshots the map, draws a marker on its centre, saves it as a PNG in the image
 * cache and finishes with the address and coordinates as extras.
 */
package com.zallelix.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zallelix.user.adapter.SelectAddressAdapter;
import com.zallelix.user.app.MainApplication;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.listener.OnPositionClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址
 *
 */
public class SelectAddressMapActivity extends BaseActivity {

	/**
	 * Zoom level applied once in findView, before any location is known.
	 */
	private static final int MAP_ZOOM_LEAV = 16;
	private ListView listView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private Button sendBtn;
	private MapView mMapView;
	/**
	 * Filled only by the reverse-geocode callback; its info field is the entry send returns and
	 * the list click recentres on.
	 */
	SelectAddressAdapter adapter;
	/**
	 * Passed to setScanSpan, though the listener stops the client on its first non-null fix.
	 */
	private static final int UPDATE_TIME = 6000;// 定位扫描间隔（毫秒）

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.select_address_map);

	}

	@Override
	protected void findView() {
		listView = (ListView) findViewById(R.id.listview);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(MAP_ZOOM_LEAV);
		mBaiduMap.animateMapStatus(u);
		mMapView.showZoomControls(false);

		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				send();
			}
		});

	}

	@Override
	protected void initialize() {
		adapter = new SelectAddressAdapter(this);
		adapter.setListener(new OnPositionClickListener() {

			@Override
			public void onPosition(int position) {
				// The position argument is not read; the map recentres on adapter.info as it
				// stands, and nothing moves before the first reverse geocode has set it.
				if (adapter.info != null) {
					LatLng ll = adapter.info.location;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
			}
		});
		listView.setAdapter(adapter);

		mBaiduMap.setMyLocationEnabled(true);
		// FOLLOWING mode with direction enabled and the default marker (null icon) for the
		// my-location layer.
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
		mBaiduMap.setMyLocationConfigeration(config);
		initBaiduLocate();
	}

	/**
	 * 初始化百度定位
	 */
	private void initBaiduLocate() {
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置低功耗定位
		option.setProdName("hbd");
		option.setScanSpan(UPDATE_TIME);
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new MyLocationListenner());
		// start() begins the client, and requestLocation() asks for a fix at once instead of
		// waiting out the scan interval.
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	private void stopBaiduLocate() {
		// Guarded so a second call does nothing: the client is nulled after stopping, and
		// onDestroy calls this again after the listener already has.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mBaiduMap.setMyLocationEnabled(false);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			// mMapView is null once onDestroy has run, so a fix arriving after that is dropped.
			if (location == null || mMapView == null) {
				return;
			}
			// Stopping on the first fix makes the locate one-shot; after this only map touches
			// change which point is looked up.
			stopBaiduLocate();
			// 设置定位数据
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			getAddress(ll);
			// Installed only after the first fix, so touches before then trigger no lookup. On
			// ACTION_UP, targetScreen is the screen point of the map centre, and projecting it
			// back gives the centre's LatLng; other touch actions are ignored.
			mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
				@Override
				public void onTouch(MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						int x = mBaiduMap.getMapStatus().targetScreen.x;
						int y = mBaiduMap.getMapStatus().targetScreen.y;
						Point point = new Point(x, y);
						LatLng al = mBaiduMap.getProjection().fromScreenLocation(
								point);
						getAddress(al);
						break;
					}
				}
			});
		}
	}

	/** The point of the latest lookup; see getAddress. */
	private LatLng lastLookup;

	void getAddress(final LatLng point) {
		lastLookup = point;
		try {
			// A new GeoCoder is created for each lookup and destroyed once it answers; replies from
			// overlapping lookups can arrive in any order, and only the latest lookup's is used.
			final GeoCoder	geoCoder = GeoCoder.newInstance();
			OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					if (result != null) {
						if (result.error == SearchResult.ERRORNO.NO_ERROR) {
							// 搜索到
						} else {
							// 搜索不到
						}

					}
				}

				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					// The coder is destroyed before the staleness check, so coders whose replies
					// are dropped are still released.
					geoCoder.destroy();
					// Reference comparison: a reply counts only if its own point object is still
					// the latest one passed to getAddress, and a later call with equal coordinates
					// still makes this one stale.
					if (point != lastLookup) {
						return;
					}
					if (result != null) {
						if (result.error == SearchResult.ERRORNO.NO_ERROR) {
							// 搜索到
						} else {
							// 搜索不到
						}

					}
					// The list is rebuilt only when a POI list came back; otherwise the previous
					// rows and adapter.info stay. Row 0 is a synthetic entry with an empty name,
					// the geocoded address and location, followed by the POIs, so three POIs give
					// four rows with row 0 selected.
					if (result != null && result.getPoiList() != null) {
						adapter.clear();
						adapter.selectedPosition = 0;
						List<PoiInfo> list = new ArrayList<PoiInfo>();
						PoiInfo info = new PoiInfo();
						info.address = result.getAddress();
						info.name = "";
						info.location = result.getLocation();
						list.add(info);
						list.addAll(result.getPoiList());
						adapter.update(list);
						// adapter.info is reset to the synthetic centre entry, so send returns the
						// centre address unless info changes later.
						adapter.info = info;
						listView.setSelection(0);

					}

				}
			};
			geoCoder.setOnGetGeoCodeResultListener(listener);
			// Exceptions from creating the coder or starting the search are swallowed, leaving the
			// list as it was.
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
		} catch (Exception e) {
		}
	}



	@Override
	protected void onDestroy() {
		// Locating stops before the map is destroyed, and mMapView is nulled so the listener
		// returns early from any late fix.
		stopBaiduLocate();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The MapView is given the activity's pause here, and onResume forwards resume the same
		// way.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	void send() {
		// Disabled to block a second snapshot; it is re-enabled only when there is nothing to
		// send, since the other path ends in finish().
		sendBtn.setEnabled(false);
		if (adapter.info != null) {
			mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {

				@Override
				public void onSnapshotReady(Bitmap arg0) {
					if (arg0 != null) {
						Bitmap bitmap = arg0;
						// 判断bitmap是否可编辑
						if (!bitmap.isMutable()) {
							bitmap = arg0.copy(Bitmap.Config.RGB_565, true);
						}

						Paint p = new Paint();

						Bitmap drawCLable = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.map_point);
						// With a 1080x1920 snapshot and a 60x80 marker, the marker's top-left
						// corner lands at (510, 920).
						Canvas canvas = new Canvas(bitmap);
						// Offsets of half the marker's size put map_point's centre on the snapshot
						// centre.
						canvas.drawBitmap(drawCLable, arg0.getWidth()
								/ 2 - drawCLable.getWidth() / 2, arg0.getHeight()
								/ 2 - drawCLable.getHeight() / 2, p);
						canvas.save(Canvas.ALL_SAVE_FLAG);
						canvas.restore();
						// The cache directory is created on demand, and baidupos.png is replaced
						// on every send.
						File file = new File(MainApplication.IMGCACHE);
						if (!file.exists()) {
							file.mkdirs();
						}
						File newfile = new File(MainApplication.IMGCACHE
								+ "/baidupos.png");
						if (newfile.exists()) {
							newfile.delete();
							try {
								newfile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						try {

							FileOutputStream out = new FileOutputStream(newfile);
							boolean res = bitmap
									.compress(Bitmap.CompressFormat.PNG, 60, out);
							if (res) {
								out.flush();
								out.close();
							}
							if (bitmap != null)
								bitmap.recycle();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The result goes back once the PNG is written, as the caller uploads it.
					Intent intent = new Intent();
					// Coordinates go out as strings built by concatenation, so the caller must
					// parse them; the result is set even when the snapshot was null and no file
					// was written.
					intent.putExtra("address", adapter.info.address);
					intent.putExtra("lng", adapter.info.location.longitude + "");
					intent.putExtra("lat", adapter.info.location.latitude + "");
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		} else {
			sendBtn.setEnabled(true);
			// Reached when no reverse geocode has answered yet, so there is no entry to return.
			ToastUtil.show(this, "无法定位你当前的位置，请您稍后重试");
		}

	}
}
