/*
 * Shows the user's coupons on two pager pages, unused and expired, with two buttons working as
 * tabs. A button click moves the pager, and the pager's page-selected callback moves the
 * highlight, so swiping and tapping keep the same button selected.
 */
package com.zallelix.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.zallelix.user.fragment.CouponsEffectiveFragment;
import com.zallelix.user.fragment.CouponsInvalidFragment;
import com.zallelix.user.library.activity.BaseActivity;

/**
 * 
 * 优惠券
 */
public class CouponsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * These constants serve as both pager positions and getItem cases.
	 */
	public static final int TAB_EFFECTIVE = 0;
	public static final int TAB_INVALIA = 1;
	
	private Button mEffectiveBtn;
	private Button mInvaliaBtn;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.coupons);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void findView() {
		mEffectiveBtn = (Button) findViewById(R.id.effective_btn);
		mEffectiveBtn.setOnClickListener(this);
		mEffectiveBtn.setSelected(true);
		mInvaliaBtn = (Button) findViewById(R.id.invalia_btn);
		mInvaliaBtn.setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
	}

	@Override
	protected void initialize() {
		
		// Sets the highlight for the first page directly, since no page change has happened yet.
		onPageSelected(TAB_EFFECTIVE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.effective_btn:
			mViewPager.setCurrentItem(TAB_EFFECTIVE);
			break;
		case R.id.invalia_btn:
			mViewPager.setCurrentItem(TAB_INVALIA);
			break;
		default:
			break;
		}
	}
	
	
	
	public class MyAdapter extends FragmentStatePagerAdapter{
		
		/**
		 * The length of this array sets the page count to two; getPageTitle looks up the title
		 * strings by position.
		 */
		private final int[] PAGE_TITLES = { R.string.unused,
				R.string.has_expired};

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter calls this whenever it needs a new page instance;
			// positions other than 0 and 1 would return null.
			Fragment fragment = null;
			switch (position) {
			case TAB_EFFECTIVE:
				fragment = new CouponsEffectiveFragment();
				break;
			case TAB_INVALIA:
				fragment = new CouponsInvalidFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return PAGE_TITLES.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return getString(PAGE_TITLES[position]);
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Both buttons are cleared first, so at most one stays highlighted.
		mEffectiveBtn.setSelected(false);
		mInvaliaBtn.setSelected(false);
		
		switch (arg0) {
		case TAB_EFFECTIVE:
			mEffectiveBtn.setSelected(true);
			break;
		case TAB_INVALIA:
			mInvaliaBtn.setSelected(true);
			break;
		default:
			break;
		}
	}
}
