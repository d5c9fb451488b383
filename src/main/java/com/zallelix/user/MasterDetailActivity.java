/*
 * Shows one technician's detail screen: a header with photo, name, address, order counts,
 * favourites, price and star rating, above a two-page pager holding basic info and customer
 * comments. findView builds both pages and wires the tab buttons. initialize reads the craftid,
 * price and shopname extras and asks TradeBiz for the details, so it depends on views that
 * findView has already bound. The JSON reply reaches onResponse, becomes a CraftDetailResponse and
 * is spread over the views by setValue, while onPageSelected keeps the tab highlight in step with
 * the pager.
 */
package com.zallelix.user;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zallelix.user.adapter.CommentAdapter;
import com.zallelix.user.adapter.PageAdapter;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshBase;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshWaterView;
import com.zallelix.user.model.CraftDetailResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MasterDetailActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, OnHttpListener ,PullToRefreshBase.OnRefreshListener2 {

	private ViewPager mViewPager;
	private TextView title;
	private List<View> mDataSource = new ArrayList<View>();
	private int mCurrItem = 0; // 当前选中的ViewPager页

	private Button mBasicBtn;
	/**
	 * Page indexes equal the order in which findView adds views to mDataSource: basic info first,
	 * evaluation second.
	 */
	private static final int TAB_BASIC = 0;
	private Button mEvaluationBtn;
	private static final int TAB_EVALUATION = 1;

	private TradeBiz mTrade;

	private ImageView icon;
	private TextView name, address, month_servise, servise, collection, price,craftname,
			shopname, skill;
	private RatingBar bar;
	private CommentAdapter mEvaluationAdapter;
	private PullToRefreshWaterView mEvaluationListView;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.master_list_detail);

	}

	@Override
	protected void findView() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(this);

		title = (TextView) findViewById(R.id.tvTitle);
		icon = (ImageView) findViewById(R.id.imageView);
		name = (TextView) findViewById(R.id.tv_name);
		address = (TextView) findViewById(R.id.address_text);
		month_servise = (TextView) findViewById(R.id.month_text);
		servise = (TextView) findViewById(R.id.service_text);
		collection = (TextView) findViewById(R.id.collect_text);
		price = (TextView) findViewById(R.id.price_text);
		bar = (RatingBar) findViewById(R.id.app_ratingbar);
		View basicView = LayoutInflater.from(this).inflate(R.layout.basic_info,
				null);
		// Looked up inside the inflated page rather than the activity, so this tv_name is a
		// different view from the header's name even though the id matches.
		craftname = (TextView) basicView.findViewById(R.id.tv_name);
		shopname = (TextView) basicView.findViewById(R.id.tv_distance);
		skill = (TextView) basicView.findViewById(R.id.tv_skill);
		mDataSource.add(basicView);
		
		View evaluationView = LayoutInflater.from(this).inflate(R.layout.evaluation_pager, null);
		mEvaluationListView = (PullToRefreshWaterView) evaluationView.findViewById(R.id.listView);
		mEvaluationAdapter = new CommentAdapter(this);
		mEvaluationListView.setAdapter(mEvaluationAdapter);
		// The comment list gets its data only from the detail response, so both pull directions
		// just end the refresh at once without sending a request.
		mEvaluationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			
			@Override
			public void onPullUpToRefresh() {
				mEvaluationListView.onRefreshComplete();
			}
			
			@Override
			public void onPullDownToRefresh() {
				mEvaluationListView.onRefreshComplete();
			}
		});
		mDataSource.add(evaluationView);
		mViewPager.setAdapter(new PageAdapter(mDataSource));
		mBasicBtn = (Button) findViewById(R.id.basic_btn);
		mEvaluationBtn = (Button) findViewById(R.id.evaluation_btn);
		mBasicBtn.setOnClickListener(this);
		mEvaluationBtn.setOnClickListener(this);
		// The basic tab starts highlighted here directly, matching the first page shown.
		mBasicBtn.setSelected(true);
		mViewPager.setCurrentItem(TAB_BASIC);
		
		
		
		

	}

	@Override
	protected void initialize() {
		mTrade = new TradeBiz(this);
		mTrade.setHttpListener(this);

		try {
			// A null getExtras() or any other exception in this block is caught and printed, and
			// then no detail request is sent.
			String craftid = getIntent().getExtras().getString("craftid");
			System.out.println("quillbug______技师id————————"+craftid);
			String prices = getIntent().getExtras().getString("price");
			String shopnames = getIntent().getExtras().getString("shopname");
			// Price and shop name come from the caller, not from the detail response, and are
			// shown before the request goes out.
			price.setText(prices);
			shopname.setText(shopnames);
			getCraftDetails(craftid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		

	}

	@Override
	public void onClick(View v) {
		// Buttons only move the pager; their highlight is set by onPageSelected, the same path a
		// swipe takes.
		switch (v.getId()) {
		case R.id.basic_btn:
			mViewPager.setCurrentItem(TAB_BASIC);
			break;
		case R.id.evaluation_btn:
			mViewPager.setCurrentItem(TAB_EVALUATION);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		this.mCurrItem = position;

		// Both buttons are cleared first so that exactly one ends up selected; an index outside
		// the two tabs leaves neither selected.
		mBasicBtn.setSelected(false);
		mEvaluationBtn.setSelected(false);
		switch (mCurrItem) {
		case TAB_BASIC:
			mBasicBtn.setSelected(true);
			break;
		case TAB_EVALUATION:
			mEvaluationBtn.setSelected(true);
			break;

		default:
			break;
		}

	}

	private void getCraftDetails(String craftid) {
		// A null or empty id sends nothing, so the header keeps its layout defaults.
		if (TextUtils.isEmpty(craftid)) {
			return;
		}
		mTrade.getCraftDetails(craftid);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// requestCode is not checked because this screen sends only the detail request; an empty
		// body is ignored and a JSON parse error is only printed.
		if (response instanceof String) {
			try {
				Log.i("Quill", response.toString());
				if (TextUtils.isEmpty(response.toString())) {
					return;
				}
				JSONObject result = new JSONObject(response.toString());
				CraftDetailResponse resp = new CraftDetailResponse(result);
				setValue(resp);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);

	}

	public void setValue(CraftDetailResponse resp) {
		if (resp != null) {
			ImageLoader.getInstance().displayImage(resp.getIcon(), icon);
			title.setText(resp.getName());
			name.setText(resp.getName());
			address.setText(resp.getAddress());
			month_servise.setText(resp.getMonth_order());
			servise.setText(resp.getOrder_number());
			collection.setText(resp.getCollect_number());
			// The star value is scaled by 5/100 into the bar: "80" gives 80 * 5 / 100 = 4.0 stars.
			bar.setRating((Float.valueOf(resp.getAvg_star()) * 5) / 100);
			craftname.setText(resp.getName());
			skill.setText(resp.getSpecialty_name());
			// The adapter is cleared before the response's comment list is handed to it.
			mEvaluationAdapter.clear();
			mEvaluationAdapter.update(resp.getCommentList());
			// Sex "0" puts the man icon to the right of the name; any other value gets the women
			// icon.
			if (resp.getSex().equals("0")) {
				Drawable nav_up = getResources().getDrawable(R.drawable.man);
				// 这一步必须要做,否则不会显示.
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				name.setCompoundDrawables(null, null, nav_up, null);
			} else {
				Drawable nav_up = getResources().getDrawable(R.drawable.women);
				// 这一步必须要做,否则不会显示.
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				name.setCompoundDrawables(null, null, nav_up, null);
			}

			

		}

	}
	
	
	// 下拉刷新，加载更多
	@Override
	public void onPullDownToRefresh() {
		// Ends the pull refresh right away without fetching, like the evaluation list's own
		// listener.
		mEvaluationListView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh() {
		mEvaluationListView.onRefreshComplete();
	}

}
