/*
 * Fills a grid with the categories kept locally as a JSON array string in DbConfig, parsed through
 * CategoryResponse. Actions on each cell belong to MoreCategoryAdapter.
 */
package com.zallelix.user;

import android.os.Bundle;
import android.widget.GridView;

import com.zallelix.user.adapter.MoreCategoryAdapter;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.model.CategoryResponse;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 更多分类：不在首页的分类，加号把分类移回首页
 * 
 */
public class MoreCategoryActivity extends BaseActivity {

	private GridView mGv;
	private MoreCategoryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.more_category);
	}

	@Override
	protected void findView() {
		mGv = (GridView) findViewById(R.id.gv_category);
	}

	@Override
	protected void initialize() {
		mAdapter = new MoreCategoryAdapter(this);
		mGv.setAdapter(mAdapter);
		try {
			// A malformed stored string throws JSONException, which is logged and leaves the grid
			// empty.
			mAdapter.update(CategoryResponse.constructResponse(new JSONArray(
					new DbConfig(this).getMoreCategoty())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
