/*
 * Shows a destination passed in the starting Intent as a labelled marker on a Baidu map, takes one
 * fix of the user's own position, and can hand a walking route between the two to the Baidu Map
 * app. findView must run before initialize, which uses the mBaiduMap that findView sets. The
 * location listener stores the first fix in ll and location and then stops locating, so navigation
 * becomes possible only after that fix arrives.
 */
package com.zallelix.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.utils.ToastUtil;

public class ShowAddressMapActivity extends BaseActivity {
	/**
	 * 地图视图
	 */
	private MapView mMapView;
	/**
	 * 百度地图 对象
	 */
	private BaiduMap mBaiduMap;

	/**
	 * 更新地址信息时间
	 */
	private static final int UPDATE_TIME = 6000;
	/**
	 * 定位客户端
	 */
	private LocationClient mLocationClient;
	/**
	 * 地图视图缩放等级
	 */
	private static final int MAP_ZOOM_LEAV = 16;
	/**
	 * 导航到此处
	 */
	private Button navigationBtn;
	/**
	 * 经纬度
	 */
	LatLng ll;
	/**
	 * 地址纬度 地址经度 目标地址
	 */
	String lat, lng, address;
	/**
	 * 当前位置
	 */
	BDLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.show_address_map);

	}

	@Override
	protected void findView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		float zoomLevel = MAP_ZOOM_LEAV;
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
		// 隐藏缩放控件
		mMapView.showZoomControls(false);
		navigationBtn = (Button) findViewById(R.id.navigation_btn);
		navigationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener sets ll and location together, so a non-null ll means
				// location.getAddrStr() can be read; until then a waiting toast is shown.
				if (ll != null)
					try {
						Intent intent = Intent
								.getIntent("intent://map/direction?"
										+ "origin=latlng:" + ll.latitude + ","
										+ ll.longitude + "|name:"
										+ location.getAddrStr() + "&"
										+ "destination=latlng:" + lat + ","
										+ lng + "|name:" + address + "&"
										+ "mode=walking&" + "region=&"
										+ "src=yourCompanyName|yourAppName"
										+ "#Intent;" + "scheme=bdapp;"
										+ "package=com.baidu.BaiduMap;"
										+ "end");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(ShowAddressMapActivity.this, "请安装百度地图客户端");
					}
				else {
					ToastUtil.show(ShowAddressMapActivity.this, "正在定位您的位置 请稍等");
				}
			}
		});
	}

	@Override
	protected void initialize() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.FOLLOWING,
						true, null));
		// The client is started even when the extras are missing and the screen finishes;
		// onDestroy then stops it.
		initBaiduLocate();
		/**
		 * 此处 接收定位后传来的 坐标 地址信息
		 */
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			lat = bundle.getString("lat");
			lng = bundle.getString("lng");
			address = bundle.getString("address");
			// This local LatLng is the destination, and the field ll keeps only the user's own
			// fix. lat and lng must be decimal strings, e.g. "39.9" and "116.4", for
			// Double.valueOf.
			LatLng ll = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			// 用地址布局生成标记图标
			View layout = LayoutInflater.from(this).inflate(
					R.layout.show_adr_map_adr, null);
			// The address text is drawn into an inflated layout, which is turned into a bitmap and
			// used as the marker icon, so the label appears on the map itself.
			TextView adrTx = (TextView) layout.findViewById(R.id.adr_tx);
			adrTx.setText(address + "");
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromBitmap(getViewBitmap(layout));
			OverlayOptions option = new MarkerOptions().position(ll).icon(
					bitmap);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);
		} else {
			finish();
		}
	}

	/**
	 * Renders a view that has no window. Measuring with UNSPECIFIED lets the view take its own
	 * content size, and layout gives it those bounds. Only after that can the drawing cache hold
	 * its pixels, which are returned through Bitmap.createBitmap.
	 */
	private Bitmap getViewBitmap(View addViewContent) {
		addViewContent.setDrawingCacheEnabled(true);
		addViewContent.measure(
				android.view.View.MeasureSpec.makeMeasureSpec(0,
						android.view.View.MeasureSpec.UNSPECIFIED),
				android.view.View.MeasureSpec.makeMeasureSpec(0,
						android.view.View.MeasureSpec.UNSPECIFIED));
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
				addViewContent.getMeasuredHeight());
		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		return Bitmap.createBitmap(cacheBitmap);
	}

	/**
	 * 定位初始化
	 */
	private void initBaiduLocate() {
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setProdName("hbd");
		// With a 6000 ms scan span the client would report every six seconds, but the listener
		// stops it after the first fix.
		option.setScanSpan(UPDATE_TIME);
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		// 注册定位监听 并开始定位
		mLocationClient.registerLocationListener(new MyLocationListenner());
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	/**
	 * 停止定位
	 */
	private void stopBaiduLocate() {
		// The isStarted check makes repeat calls harmless, because both the listener and onDestroy
		// call this method; after the first stop the client is null.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mBaiduMap.setMyLocationEnabled(false);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored, and so is any fix that arrives after onDestroy has cleared
			// mMapView.
			if (location == null || mMapView == null) {
				return;
			}
			stopBaiduLocate();
			ll = new LatLng(location.getLatitude(), location.getLongitude());
			ShowAddressMapActivity.this.location = location;
		}
	}

	@Override
	protected void onDestroy() {
		stopBaiduLocate();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

}
