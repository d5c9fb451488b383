package com.zallelix.user.adapter;

import android.view.View;

import java.util.List;

/**
 * The same pager adapter as MainPagerAdapter under the name the guide, sign and master screens use.
 */
public class PageAdapter extends MainPagerAdapter {

	/**
	 * Passes views unchanged; all paging behaviour stays in MainPagerAdapter.
	 */
	public PageAdapter(List<View> views) {
		super(views);
	}
}
