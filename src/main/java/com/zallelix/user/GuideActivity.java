/*
 * Shows a full-screen pager of four guide images. Leaving it, by the exit button or by the button
 * on the last page, marks the first run as done in DbConfig, opens MainActivity with the same
 * extras and closes this screen.
 */
package com.zallelix.user;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.zallelix.user.adapter.PageAdapter;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private List<View> mPageViews;
	private int[] guide_imgs = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3, R.drawable.guide_4 };
	private DbConfig dbConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guide);
	}

	@Override
	protected void findView() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		findViewById(R.id.guide_exit_ib).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mPageViews = new ArrayList<View>();
		dbConfig = new DbConfig(this);
		View mView;
		ImageView imageView;
		Button btnNext;
		// One page is inflated per image, so adding a drawable to guide_imgs adds a page.
		for (int i = 0; i < guide_imgs.length; i++) {
			mView = LayoutInflater.from(this).inflate(R.layout.guide_item, null);
			imageView = (ImageView) mView.findViewById(R.id.imageView);
			imageView.setBackgroundResource(guide_imgs[i]);
			btnNext = (Button) mView.findViewById(R.id.btnNext);
			// This listener does the same as the exit button in onClick, so both ways leave the
			// guide with the same stored state.
			btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dbConfig.setIsFirst(false);
					// The incoming extras are passed on, so MainActivity can still read values
					// such as orderPage.
					startIntent(MainActivity.class, getIntent().getExtras());
					finish();
				}
			});
			// only the last page shows the "next" button
			if (i == guide_imgs.length - 1) {
				btnNext.setVisibility(View.VISIBLE);
			}
			mPageViews.add(mView);
		}
		mViewPager.setAdapter(new PageAdapter(mPageViews));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.guide_exit_ib:
			dbConfig.setIsFirst(false);
			startIntent(MainActivity.class, getIntent().getExtras());
			finish();
			break;
		default:
			break;
		}
	}

}
