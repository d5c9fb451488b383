/*
 * Builds the home tab: a rotating banner pager, a category grid and a one-shot location fix.
 * initialize sends a signed-out user to SignActivity, shows the banner cached in DbConfig,
 * requests fresh banners through TradeBiz and starts the rotation task. Each onResume shows the
 * cached home categories and requests the category list again. Both replies come back to
 * onResponse, told apart by the request code registered just before each call, and are written
 * back to DbConfig so later visits can show them before the network answers.
 */
package com.zallelix.user.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.zallelix.user.BannarActivity;
import com.zallelix.user.R;
import com.zallelix.user.SignActivity;
import com.zallelix.user.adapter.CategoryAdapter;
import com.zallelix.user.adapter.MainPagerAdapter;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseFragment;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.model.BannerResponse;
import com.zallelix.user.model.CategoryResponse;
import com.zallelix.user.widget.GridViewEx;
import com.zallelix.user.widget.HomeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeFragment extends BaseFragment implements
        HomeLayout.OnHomeLayoutListener, OnHttpListener {
    private ViewPager vPager;
    private GridViewEx mGv;
    /**
     * Main-thread handler that runs the banner rotation; onDestroy removes its pending callback.
     */
    private Handler mHandler = new Handler();
    private CategoryAdapter mAdapter;

    /**
     * Delay in milliseconds between banner changes, and before the first change.
     */
    private static final int POLL_INTERVAL = 3000;
    /**
     * Request codes are registered with TradeBiz before each call so onResponse can tell which
     * reply it received.
     */
    private static final int TAG_HTTP_BANNER = 0;
    private static final int TAG_HTTP_CATEGORY = 1;

    /**
     * Index of the next page to show; it is reset to 0 once it reaches the page count.
     */
    private int currentBanner = 0;
    /**
     * Banner page views, rebuilt by addImageView; the rotation task reads their count to wrap the
     * index.
     */
    private List<View> pageViews;
    private ScrollView sView;
    private TradeBiz mTrade;
    private DisplayImageOptions imageOptiions;

    /**
     * Advances the banner every POLL_INTERVAL ms and reposts itself; the index wraps at the page
     * count, so every page is shown in rotation.
     */
    private Runnable mPollTask = new Runnable() {

        @Override
        public void run() {
            vPager.setCurrentItem(currentBanner);
            currentBanner++;
            // Reposting before the wrap check is harmless, because the next run reads
            // currentBanner only after this run has wrapped it: with 3 pages the pager shows 0, 1,
            // 2, 0 and so on.
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            if (currentBanner >= pageViews.size()) {
                currentBanner = 0;
            }
        }
    };
    protected DbConfig mDbConfig;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState, String tag) {
        return inflater.inflate(R.layout.home, container, false);
    }

    @Override
    protected void findView() {
        vPager = (ViewPager) findViewById(R.id.vp);
        mGv = (GridViewEx) findViewById(R.id.gv_category);
        sView = (ScrollView) findViewById(R.id.sv_layout);
    }

    @Override
    protected void initialize() {
        mDbConfig = new DbConfig(getActivity());
        mAdapter = new CategoryAdapter(getActivity());
        // An empty stored user id means nobody is signed in; the sign-in screen is opened, but the
        // rest of setup still runs.
        if (TextUtils.isEmpty(mDbConfig.getUserId())) {
            startIntent(SignActivity.class);
        }
        mGv.setAdapter(mAdapter);
        // Must be created before getBanner, because addImageView clears and fills this list.
        pageViews = new ArrayList<View>();
        mTrade = new TradeBiz(getActivity());
        // Set before any request so that the replies reach onResponse.
        mTrade.setHttpListener(this);
        initBaiduLocate();
        getBanner();
        // The first rotation step runs one interval after setup, so the first page stays on screen
        // for a full period.
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    @Override
    public void onResume() {
        // Every time the tab comes back, the scroll view returns to the top.
        sView.setFocusable(true);
        sView.smoothScrollTo(0, 0);
        super.onResume();
        // Categories are reloaded on every resume, not only at creation, so changes in the cache
        // or on the server appear when the user returns to the tab.
        getCotegory();
    }

    private void getBanner() {
        // The cached banner JSON is shown at once. A malformed cache is only logged, and the
        // network request below is sent in either case.
        try {
            if (!mDbConfig.getBanner().equals("")) {
                JSONArray result = new JSONArray(mDbConfig.getBanner());
                addImageView(BannerResponse.constructResponse(result));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The code must be registered before getBanner so the reply is routed to the
        // TAG_HTTP_BANNER case.
        mTrade.addRequestCode(TAG_HTTP_BANNER);
        mTrade.getBanner();
    }

    private void getCotegory() {
        try {
            // The cached home categories appear at once; the adapter is cleared first so it does
            // not hold two copies.
            if (!mDbConfig.getHomeCategoty().equals("")) {
                JSONArray result = new JSONArray(mDbConfig.getHomeCategoty());
                mAdapter.clear();
                mAdapter.update(CategoryResponse.constructResponse(result));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Follows the same routing rule as getBanner.
        mTrade.addRequestCode(TAG_HTTP_CATEGORY);
        mTrade.getCategory();
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        switch (requestCode) {
            case TAG_HTTP_BANNER: {
                if (response instanceof String) {
                    try {
                        // Parsing comes first, so invalid JSON throws before the cache is
                        // overwritten; only a parseable reply replaces the stored banner.
                        JSONArray result = new JSONArray(response.toString());
                        mDbConfig.setBanner(response.toString());
                        // a reply for a fragment already removed (the tab rebuilds it) is only cached
                        if (isAdded()) {
                            addImageView(BannerResponse.constructResponse(result));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case TAG_HTTP_CATEGORY: {
                if (response instanceof String) {
                    try {
                        // The full reply is stored with setCatalog and is then split into a home
                        // list of at most 12 items and a "more" list.
                        mDbConfig.setCatalog(response.toString());
                        // With no home list stored yet, the reply decides the split. For 20
                        // categories, items 0 to 11 become the home list and items 12 to 19 the
                        // more list. With 12 or fewer, the raw reply becomes the home list and no
                        // more list is written.
                        if (mDbConfig.getHomeCategoty().equals("")) {
                            JSONArray result = new JSONArray(response.toString());
                            List<CategoryResponse> list = CategoryResponse
                                    .constructResponse(result);
                            if (list.size() > 12) {
                                List<CategoryResponse> homeList = list.subList(
                                        0, 12);
                                Gson gson = new Gson();
                                String home = gson.toJson(homeList);
                                mDbConfig.setHomeCategoty(home);
                                mAdapter.clear();
                                mAdapter.update(homeList);

                                List<CategoryResponse> moerList = list.subList(
                                        12, list.size());
                                Gson gson1 = new Gson();
                                String more = gson1.toJson(moerList);
                                mDbConfig.setMoreCategoty(more);
                            } else {
                                mDbConfig.setHomeCategoty(response.toString());
                                mAdapter.clear();
                                mAdapter.update(list);
                            }
                        } else {
                            // Once a home list exists, this branch never rewrites it; the reply
                            // can only add categories to the more list. For example, with 12
                            // stored home items, 3 stored more items and one unseen id in the
                            // reply, the more list grows to 4.
                            try {
                                JSONArray result = new JSONArray(
                                        response.toString());
                                List<CategoryResponse> list = CategoryResponse
                                        .constructResponse(result);
                                List<CategoryResponse> homeList = CategoryResponse
                                        .constructResponse(new JSONArray(
                                                mDbConfig.getHomeCategoty()));
                                // no "more" list is stored yet when the first list had 12 or fewer
                                String stored = mDbConfig.getMoreCategoty();
                                List<CategoryResponse> moreList = CategoryResponse
                                        .constructResponse(new JSONArray(
                                                stored.equals("") ? "[]" : stored));
                                // Union of both stored lists; it serves as the set of ids already
                                // known.
                                List<CategoryResponse> storedList = new ArrayList<CategoryResponse>();
                                storedList.addAll(homeList);
                                storedList.addAll(moreList);
                                // categories not stored yet are appended to the "more" list
                                for (int i = 0; i < list.size(); i++) {
                                    Boolean isStored = false;
                                    for (int j = 0; j < storedList.size(); j++) {
                                        // Each reply item is compared by id against every stored
                                        // item; a duplicate id in the stored lists only sets
                                        // isStored again.
                                        if (list.get(i).getId()
                                                .equals(storedList.get(j).getId())) {
                                            isStored = true;
                                        }
                                    }
                                    if (!isStored) {
                                        moreList.add(list.get(i));
                                    }
                                }
                                // The whole more list is serialized and stored again, including
                                // the items it already had.
                                Gson gson = new Gson();
                                String more = gson.toJson(moreList);
                                mDbConfig.setMoreCategoty(more);
                                // the "more" cell of the grid depends on the stored list
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {

    }

    private LocationClient mLocationClient;
    private String lon;
    private String lat;

    /**
     * Asks for a location with GPS allowed, bd09ll coordinates, battery-saving mode and a scan
     * span of UPDATE_TIME ms, then requests an immediate fix. The listener stops the client after
     * the first non-null result.
     */
    private void initBaiduLocate() {
        mLocationClient = new LocationClient(getActivity());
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
     * Does nothing when the client is already stopped or cleared, so the listener and onDestroy
     * can both call it.
     */
    private void stopBaiduLocate() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    /**
     * Scan span in milliseconds, passed to setScanSpan.
     */
    private final static int UPDATE_TIME = 6000;

    /**
     * Keeps only the first location: the client is stopped and dropped before the coordinates are
     * stored as strings in lon and lat.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            stopBaiduLocate();
            if (location != null) {
                lon = String.valueOf(location.getLongitude());
                lat = String.valueOf(location.getLatitude());
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    /**
     * Rebuilds the banner pages from the list. Each page shows the default ad image until
     * ImageLoader loads pic_url, and falls back to that image for an empty URL or a failed load. A
     * click opens BannarActivity with the banner's title and link. A new MainPagerAdapter is set
     * on each call.
     */
    public void addImageView(List<BannerResponse> list) {
        // Cleared first, so a cached banner followed by the fresh reply does not leave duplicate
        // pages.
        pageViews.clear();
        for (final BannerResponse rsp : list) {
            View view = getActivity().getLayoutInflater().inflate(
                    R.layout.page_view, null);
            ImageView img = (ImageView) view.findViewById(R.id.iv);
            img.setImageResource(R.drawable.ad_default);
            imageOptiions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ad_default)
                    .showImageOnFail(R.drawable.ad_default)
                    .showImageOnLoading(R.drawable.ad_default).build();
            ImageLoader.getInstance().displayImage(rsp.getPic_url(), img,
                    imageOptiions);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", rsp.getTitle());
                    bundle.putString("link", rsp.getLink());
                    startIntent(BannarActivity.class, bundle);
                }
            });
            pageViews.add(view);
        }
        vPager.setAdapter(new MainPagerAdapter(pageViews));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Location is stopped, and the rotation callback is removed, so neither keeps running
        // after the fragment is destroyed.
        stopBaiduLocate();
        super.onDestroy();
        mHandler.removeCallbacks(mPollTask);
    }

    @Override
    protected void onReceiveBroadcast(int code) {
        super.onReceiveBroadcast(code);
        switch (code) {
            default:
                break;
        }
    }

}
