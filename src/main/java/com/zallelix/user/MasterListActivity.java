/*
 * Lists technicians for one category on three swipeable pages, sorted by distance ascending, star
 * level descending and price ascending. Each page has its own pull-to-refresh list and
 * MasterListAdapter. Every request goes through getMasters, which tags it with the page index as
 * its request code, and onResponse and onFailure switch on that code to fill or stop the matching
 * list. Pulling down reloads the visible page from offset 0, pulling up asks for more starting at
 * the count already loaded, and tapping a header reloads that page and shows it.
 */
package com.zallelix.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelix.user.adapter.MasterListAdapter;
import com.zallelix.user.adapter.PageAdapter;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshBase;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshWaterView;
import com.zallelix.user.model.CategoryResponse;
import com.zallelix.user.model.MasterResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterListActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, OnHttpListener ,PullToRefreshBase.OnRefreshListener2 {
	/**
	 * These values serve both as page indexes into mPageViews and as request codes, so they must
	 * match the order in which findView adds the pages.
	 */
	public static final int TAB_DISTANCE = 0; // 附近的技师
	public static final int TAB_LEVEL = 1; // 等级最高的技师
	public static final int TAB_PRICE = 2; // 价格最低的技师
	
	/**
	 * Sort field and direction strings passed to getTechnicians; each tab pairs one field with one
	 * direction.
	 */
	private static final String LEVEL="star";
	private static final String DISTANCE="distance";
	private static final String PRICE="price";
	
	private static final String ASC="asc";
	private static final String DESC="desc";

	private LinearLayout mDestanceView;
	private LinearLayout mLevelView;
	private LinearLayout mPriceView;
	private ViewPager mViewPager;
	private TextView titleTV;
	private List<View> mPageViews; // 对应于标题的实现列表
	private CategoryResponse categoryRsp;
	

	private PullToRefreshWaterView mDestanceList;
	private MasterListAdapter mDestanceAdapter;

	private PullToRefreshWaterView mLevelList;
	private MasterListAdapter mLevelAdapter;

	private PullToRefreshWaterView mPriceList;
	private MasterListAdapter mPriceAdapter;
	/** 发送异步数据请求 **/
	private TradeBiz mTrade;

	/**
	 * Read once from the extras in initialize and reused by every later request.
	 */
	private String lon;
	private String lat;
	/**
	 * Category id sent with every list request; it stays null when no category came with the
	 * intent.
	 */
	private String specialty_id;
	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.master_list);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void findView() {
		// Read before the adapters are built because each MasterListAdapter receives it.
		categoryRsp = (CategoryResponse) getIntent().getSerializableExtra("categoryrsp");

		mDestanceView = (LinearLayout) findViewById(R.id.distance_rl);
		mDestanceView.setOnClickListener(this);
		// The distance header starts selected to match the first page.
		mDestanceView.setSelected(true);

		mLevelView = (LinearLayout) findViewById(R.id.level_rl);
		mLevelView.setOnClickListener(this);

		mPriceView = (LinearLayout) findViewById(R.id.price_rl);
		mPriceView.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(this);

		mPageViews = new ArrayList<View>();
		View mDestance_list = LayoutInflater.from(this).inflate(
				R.layout.refresh_list, null);
		mDestanceList = (PullToRefreshWaterView) mDestance_list
				.findViewById(R.id.listView);
		// All three lists share this activity as their refresh listener, so the handlers choose
		// the list from the pager's current page.
		mDestanceList.setOnRefreshListener(this);
		mDestanceAdapter = new MasterListAdapter(this,categoryRsp);
		mDestanceList.setAdapter(mDestanceAdapter);
		mPageViews.add(mDestance_list);

		View mLevel_list = LayoutInflater.from(this).inflate(
				R.layout.refresh_list, null);
		mLevelList = (PullToRefreshWaterView) mLevel_list
				.findViewById(R.id.listView);
		mLevelList.setOnRefreshListener(this);
		mLevelAdapter = new MasterListAdapter(this,categoryRsp);
		mLevelList.setAdapter(mLevelAdapter);
		mPageViews.add(mLevel_list);

		View mPrice_list = LayoutInflater.from(this).inflate(
				R.layout.refresh_list, null);
		mPriceList = (PullToRefreshWaterView) mPrice_list
				.findViewById(R.id.listView);
		mPriceList.setOnRefreshListener(this);
		mPriceAdapter = new MasterListAdapter(this,categoryRsp);
		mPriceList.setAdapter(mPriceAdapter);
		mPageViews.add(mPrice_list);

		mViewPager.setAdapter(new PageAdapter(mPageViews));
		
		titleTV = (TextView) findViewById(R.id.tvTitle);
		
		if(null!=categoryRsp){
			titleTV.setText(categoryRsp.getName());
			specialty_id=categoryRsp.getId();
		}

		mViewPager.setCurrentItem(TAB_DISTANCE);
	}

	@Override
	protected void initialize() {
		onPageSelected(TAB_DISTANCE);
		mTrade = new TradeBiz(this);
		mTrade.setHttpListener(this);

		Bundle bundle = getIntent().getExtras();
		
		// Without extras, no list is loaded at start.
		if (bundle != null) {
			lon = bundle.getString("lon");
			lat = bundle.getString("lat");
			// All three pages are requested up front, each from offset "0", so swiping between
			// them finds data already asked for.
			getMasters(DISTANCE, lon, lat, ASC, TAB_DISTANCE,"0");
			getMasters(LEVEL, lon, lat, DESC, TAB_LEVEL,"0");
			getMasters(PRICE, lon, lat, ASC, TAB_PRICE,"0");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.distance_rl:
			// The adapter is cleared before the offset-0 request because onResponse calls update
			// without clearing.
			mDestanceAdapter.clear();
			getMasters(DISTANCE, lon, lat, ASC, TAB_DISTANCE,"0");
			mViewPager.setCurrentItem(TAB_DISTANCE);
			break;
		case R.id.level_rl:
			mLevelAdapter.clear();
			getMasters(LEVEL, lon, lat, DESC, TAB_LEVEL,"0");
			mViewPager.setCurrentItem(TAB_LEVEL);
			break;
		case R.id.price_rl:
			mPriceAdapter.clear();
			getMasters(PRICE, lon, lat, ASC, TAB_PRICE,"0");
			mViewPager.setCurrentItem(TAB_PRICE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		// The highlight follows onPageScrolled's position, the leftmost page shown while dragging,
		// because onPageSelected does nothing; an index beyond the three tabs leaves none
		// highlighted.
		mDestanceView.setSelected(false);
		mLevelView.setSelected(false);
		mPriceView.setSelected(false);
		switch (position) {
		case TAB_DISTANCE:
			mDestanceView.setSelected(true);
			break;
		case TAB_LEVEL:
			mLevelView.setSelected(true);
			break;
		case TAB_PRICE:
			mPriceView.setSelected(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		

	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if (response instanceof String) {
			if (null != response) {
				try {
					JSONObject result = new JSONObject(response.toString());
					// The request code selects the page: the parsed masters go to that page's
					// adapter, and only that list's refresh indicator stops.
					switch (requestCode) {
					case TAB_DISTANCE:
						System.out.println("distance");
						mDestanceAdapter.update(MasterResponse.constructResponse(result));
						mDestanceList.onRefreshComplete();
						break;
					case TAB_LEVEL:
						System.out.println("level");
						mLevelAdapter.update(MasterResponse.constructResponse(result));
						mLevelList.onRefreshComplete();
						break;
					case TAB_PRICE:
						System.out.println("price");
						mPriceAdapter.update(MasterResponse.constructResponse(result));
						mPriceList.onRefreshComplete();
						break;
					default:
						break;
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON ends the page's refresh as a failed request does.
					onFailure(null, 0, requestCode);
				}
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
		// The request code is the page of the failed list, so only that page's refresh ends.
		switch (requestCode) {
		case TAB_DISTANCE:
			mDestanceList.onRefreshComplete();
			break;
		case TAB_LEVEL:
			mLevelList.onRefreshComplete();
			break;
		case TAB_PRICE:
			mPriceList.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	/**
	 * position is the start offset as a string, "0" for a fresh load; lon, lat and specialty_id
	 * pass through unchanged.
	 */
	private void getMasters(String type,String lon,String lat,String seq,int requestCode,String position){
		mTrade.addRequestCode(requestCode);
		mTrade.getTechnicians(type, lon, lat, seq,position,specialty_id);
	}

	
	// 下拉刷新，加载更多
		@Override
		public void onPullDownToRefresh() {
			System.out.println("get current page__________"+mViewPager.getCurrentItem());
			// Only the visible page reloads: its adapter is cleared first, then requested again
			// from offset 0.
			switch (mViewPager.getCurrentItem()) {
			case TAB_DISTANCE:
				mDestanceAdapter.clear();
				getMasters(DISTANCE, lon, lat, ASC, TAB_DISTANCE,"0");
				break;
			case TAB_LEVEL:
				mLevelAdapter.clear();
				getMasters(LEVEL, lon, lat, DESC, TAB_LEVEL,"0");
				break;
			case TAB_PRICE:
				mPriceAdapter.clear();
				getMasters(PRICE, lon, lat, ASC, TAB_PRICE,"0");
				break;
			default:
				break;
			}
			
			
		}

		@Override
		public void onPullUpToRefresh() {
			int startNum=0;
			switch (mViewPager.getCurrentItem()) {
			case TAB_DISTANCE:
				if (mDestanceAdapter != null) {
					// The loaded count becomes the next offset, so with 20 masters shown the
					// request starts at "20"; with 0 or 1 rows nothing is requested and the
					// refresh simply ends.
					startNum = mDestanceAdapter.getCount();
					if (startNum > 1) {
						getMasters(DISTANCE, lon, lat, ASC, TAB_DISTANCE,
								String.valueOf(startNum));
					} else {
						mDestanceList.onRefreshComplete();
					}
				}
				break;
			case TAB_LEVEL:
				if (mLevelAdapter != null) {
					startNum = mLevelAdapter.getCount();
					if (startNum > 1) {
						getMasters(LEVEL, lon, lat, DESC, TAB_LEVEL,
								String.valueOf(startNum));
					} else {
						mLevelList.onRefreshComplete();
					}
				}
				break;
			case TAB_PRICE:
				if (mPriceAdapter != null) {
					startNum = mPriceAdapter.getCount();
					if (startNum > 1) {
						getMasters(PRICE, lon, lat, ASC, TAB_PRICE,
								String.valueOf(startNum));
					} else {
						mPriceList.onRefreshComplete();
					}
				}
				break;
			default:
				break;
			}
		}
}
