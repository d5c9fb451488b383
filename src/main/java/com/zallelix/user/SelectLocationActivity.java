/*
 * Runs a Baidu POI keyword search in a fixed city, using the caller's keyword extra, and shows the
 * results in a pull-to-refresh list. Results arrive through onGetPoiResult, which copies each
 * PoiInfo into a LocationResponse for the adapter. Tapping a row returns its coordinates as the
 * activity result. Pull gestures only end the refresh indicator, so the first page is all that is
 * loaded.
 */
package com.zallelix.user;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zallelix.user.adapter.LocationAdapter;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshBase;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshWaterView;
import com.zallelix.user.listener.OnPositionClickListener;
import com.zallelix.user.model.LocationResponse;

import java.util.ArrayList;
import java.util.List;

public class SelectLocationActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,OnGetPoiSearchResultListener,OnPositionClickListener{
    private PullToRefreshWaterView listview;
	private LocationAdapter mAdapter;
	private PoiSearch mPoiSearch = null;
	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.order_select_location);
	}

	@Override
	protected void findView() {
		listview = (PullToRefreshWaterView) findViewById(R.id.listView);
		listview.setOnRefreshListener(this);
	}

	@Override
	protected void initialize() {
		String keyword = getIntent().getStringExtra("keyword");
		   // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
		// The city is fixed, and only one page of up to 50 results is requested.
		mPoiSearch.searchInCity(new PoiCitySearchOption()
        .city("北京")
        .keyword(keyword)
        .pageCapacity(50));
		// onGetPoiResult writes into this adapter, so it must exist before a result is delivered.
		mAdapter = new LocationAdapter(this);
		mAdapter.setListener(this);
		listview.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		mPoiSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh() {
		// Only ends the indicator; nothing is reloaded, and the pull-up handler below does the
		// same.
		listview.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh() {
		listview.onRefreshComplete();
	}
	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		
	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		// 获取POI检索结果
		if (poiResult == null
				|| poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			return;
		}
		if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> address_list = poiResult.getAllPoi();
			List<LocationResponse> locatelists = new ArrayList<LocationResponse>();
			for (PoiInfo poiInfo : address_list) {
				LocationResponse respose = new LocationResponse();
				respose.setName(poiInfo.name);
				respose.setAddress(poiInfo.address);
				respose.setLocation(poiInfo.location);
				System.out.println(poiInfo.location);
				locatelists.add(respose);
			}
			mAdapter.update(locatelists);
			return;
		}
	}

	@Override
	public void onPosition(int position) {
		// Result code 1 is used rather than RESULT_OK, and lat/lng go out as doubles, unlike the
		// string extras SelectAddressMapActivity sends. A row without a location shows a toast,
		// and the screen stays open.
		LocationResponse response = mAdapter.getItem(position);
		if(response.getLocation() != null){
			Intent intent = new Intent();
			intent.putExtra("lat", response.getLocation().latitude);
			intent.putExtra("lng", response.getLocation().longitude);
			setResult(1,intent);
			finish();
		}else{
			ToastUtil.show(this, "无法获取该位置");
		}
	}

}
