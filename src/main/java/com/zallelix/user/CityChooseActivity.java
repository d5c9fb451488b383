/*
 * Shows the cities the server reports as open and, in parallel, runs Baidu location once to
 * display and persist the user's current city. initialize starts the location client and sends the
 * city-list request tagged 100; onResponse fills the adapter, and the location listener saves
 * coordinates, province, city and street to DbConfig before stopping the client. When a row is
 * tapped, onPosition compares the chosen city with the located one to set the self-choose flag,
 * stores the choice and closes the screen. The list and current_City fields are what connect the
 * response and location callbacks to the tap handler.
 */
package com.zallelix.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.bidaround.youtui_template.YtTemplate;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zallelix.user.adapter.CityAdapter;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshWaterView;
import com.zallelix.user.listener.OnPositionClickListener;
import com.zallelix.user.model.CityResponse;
import com.zallelix.user.model.MyLocation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CityChooseActivity extends BaseActivity implements View.OnClickListener ,OnHttpListener,OnPositionClickListener{
    
    private TradeBiz mTrade;
    /**
     * Rows from the last successful request-100 reply; onPosition reads it by the tapped index, so
     * it must match what the adapter shows.
     */
    List<CityResponse> list;
    private PullToRefreshWaterView listView;
    private CityAdapter mAdapter;
    /**
     * Scan interval in milliseconds; the listener stops the client on its first non-null fix, so
     * normally one fix is used.
     */
    private static final int UPDATE_TIME = 6000;
    private MyLocation loc;
    private DbConfig mDbConfig;
    private String lng;
    private String lat;
    private String province;
    private String city;
    private String street;
    /**
     * City from the last fix, compared in onPosition; it stays null until a fix arrives, so a tap
     * before then never equals it.
     */
    private String current_City;
    private TextView current_city;
    private LocationClient mLocationClient;
    private TextView mVersionTv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.choose_city);
    }
    @Override
    public void onDestroy() {
        // Stops updates first so the listener no longer writes to this screen's views once it is
        // gone.
        stopBaiduLocate();
        YtTemplate.release(this);
        super.onDestroy();
    }
    @Override
    protected void findView() {
        current_city = (TextView) findViewById(R.id.current_city);
        listView = (PullToRefreshWaterView) this.findViewById(R.id.listView);
        mAdapter = new CityAdapter(CityChooseActivity.this);
        // Taps on adapter rows come back through onPosition.
        mAdapter.setListener(this);
        listView.setAdapter(mAdapter);
    }
    @Override
    protected void initialize() {
        mDbConfig=new DbConfig(this);
        mTrade=new TradeBiz(this);
        // The listener must be set before the request goes out so its reply reaches onResponse.
        mTrade.setHttpListener(this);
        initBaiduLocate();
        // Tag 100 is what makes onResponse treat the reply as the city list.
        mTrade.addRequestCode(100);
        mTrade.getOpenCitys();
    }
    @Override
    protected void onReceiveBroadcast(int what, Bundle extra) {
        super.onReceiveBroadcast(what, extra);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        
        }
    }
    
    @Override
    public void onResponse(Object response, int requestCode) {
        switch (requestCode) {
            case 100:
                if(response instanceof String){
                    JSONArray result;
                    try {
                        // Only a String reply is parsed; on a JSONException the adapter keeps its
                        // previous rows.
                        result = new JSONArray(response.toString());
                        list=CityResponse.constructResponse(result);
                        // Clearing before update replaces the rows instead of appending a second
                        // copy.
                        mAdapter.clear();
                        mAdapter.update(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                if(response instanceof Boolean){
                    
                }
                break;
        }
    }
    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        
    }
    private void initBaiduLocate() {
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setProdName("hbd");
        option.setScanSpan(UPDATE_TIME);
        //添加地址信息
        option.setAddrType("all");
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new MyLocationListenner());
        mLocationClient.start();
        // Asks for a fix right away instead of waiting for the first scan interval.
        mLocationClient.requestLocation();
    }
    private void stopBaiduLocate(){
        // The null and started checks let this run from the listener, onPosition and onDestroy in
        // any order; nulling the client makes every later call do nothing.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }
    /**
     * 定位监听，收到位置后停止定位，显示当前城市并保存位置信息
     */
    public class MyLocationListenner implements BDLocationListener{
        public void onReceivePoi(BDLocation location) {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // Stopping on the first usable fix keeps later fixes from overwriting the saved
            // location.
            stopBaiduLocate();
            if (location!=null) {
                lng = String.valueOf(location.getLongitude());
                lat = String.valueOf(location.getLatitude());
                province = location.getProvince();
                city=location.getCity();
                current_City=city;
                current_city.setText(city);
                street = location.getAddrStr();
                // These values may be overwritten in onPosition when the user picks a different
                // city.
                mDbConfig.setLat(lat);
                mDbConfig.setLng(lng);
                mDbConfig.setProvince(province);
                mDbConfig.setCity(city);
                mDbConfig.setStreet(street);
            }
        }
    }
    @Override
    public void onPosition(int i) {
        String city=list.get(i).getCity();
        Log.i("Robin", city);
        // The pick ends locating, so a fix still to come cannot overwrite it.
        stopBaiduLocate();
        // Example: the fix says city A and the user taps B, so self_choose is "1" and B's stored
        // coordinates replace the located ones; tapping A gives "0" and keeps the located
        // coordinates.
        if(!city.equals(current_City)){
            mDbConfig.setSelf_choose("1");
            mDbConfig.setLng(list.get(i).getLon());
            mDbConfig.setLat(list.get(i).getLat());
        }else{
            mDbConfig.setSelf_choose("0");
        }
        // The city is stored in both branches; only the flag and coordinates depend on the
        // comparison.
        mDbConfig.setCity(city);
        finish();
    }

}
