/*
 * Shows the home categories as cells. When DbConfig holds a stored more-category string, a
 * trailing "更多..." cell is added that opens MoreCategoryActivity. Tapping a category opens
 * GenerateOrderActivity with it; a long press selects it alone and shows its outerRl overlay, and
 * tapping the overlay clears the selection. The minus button moves the category to the front of
 * the stored more list and saves the remaining home list, both as Gson JSON. getCount sets isMore
 * and getView reads it, so getView relies on getCount having run first.
 */
package com.zallelix.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zallelix.user.GenerateOrderActivity;
import com.zallelix.user.MoreCategoryActivity;
import com.zallelix.user.R;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.library.utils.ViewHolder;
import com.zallelix.user.model.CategoryResponse;
import com.zallelix.user.widget.HomeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("InflateParams")
public class CategoryAdapter extends BaseAbsAdapter<CategoryResponse> {

	private Context context;
	protected DbConfig mDbConfig;
	private Boolean isMore;

	public CategoryAdapter(Context context) {
		super(context);
		this.context = context;
		mDbConfig = new DbConfig(context);
	}

	@Override
	public int getCount() {
		int coount = 0;
		if (mDataSource != null) {
			// an extra "more" cell is shown when further categories are stored
			if (!mDbConfig.getMoreCategoty().equals("")
					&& mDbConfig.getMoreCategoty().length() > 2) {
				isMore = true;
				coount = mDataSource.size() + 1;
			} else {
				isMore = false;
				coount = mDataSource.size();
			}
		}
		return coount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.home_category_item, null);
			holder.title = (TextView) ViewHolder.get(convertView,
					R.id.tv_home_title);
			holder.icon = (ImageView) ViewHolder.get(convertView,
					R.id.img_home_icon);
			holder.layout = (HomeLayout) ViewHolder.get(convertView,
					R.id.home_appointment_rl);
			holder.outerRl = (RelativeLayout) ViewHolder.get(convertView,
					R.id.rl_home_outer);
			holder.addBtn = (ImageView) ViewHolder.get(convertView,
					R.id.btn_home_add);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Set on every bind because a recycled row may have come from any position.
		holder.addBtn.setImageResource(R.drawable.icon_minus);
		// When the extra cell is counted, the position equal to the list size (4 for 4 categories)
		// has no data item behind it.
		if (position == mDataSource.size() && isMore) {
			holder.title.setText("更多...");
			holder.layout.setOnClickListener(new HomeLayout.OnHomeLayoutListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MoreCategoryActivity.class);
					context.startActivity(intent);
				}
			});
			// The cell may be a recycled category row, so its icon, overlay and category listeners
			// are cleared so that taps here cannot act on an old category.
			holder.icon.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			holder.addBtn.setOnClickListener(null);
			holder.outerRl.setOnClickListener(null);
			holder.layout.setOnClickLongListener(null);
			holder.outerRl.setVisibility(View.GONE);
		} else {
			final CategoryResponse rsp = mDataSource.get(position);
			holder.title.setText(rsp.getName());
			holder.icon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(rsp.getIcon(), holder.icon);
			// bg_color must be a string that Color.parseColor accepts, such as "#RRGGBB", or the
			// call throws.
			convertView.setBackgroundColor(Color.parseColor(rsp.getBg_color()));
			holder.layout.setOnClickListener(new HomeLayout.OnHomeLayoutListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							GenerateOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("categoryrsp", rsp);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			holder.layout.setOnClickLongListener(new HomeLayout.OnHomeLongLayoutListener() {

				@Override
				public void onClick() {
					// Clearing every flag first keeps at most one category selected;
					// notifyDataSetChanged then rebinds all rows so only the chosen overlay shows.
					for (int i = 0; i < mDataSource.size(); i++) {
						mDataSource.get(i).setIsSelecte(false);
					}
					rsp.setIsSelecte(true);
					notifyDataSetChanged();
				}
			});
			if (rsp.getIsSelecte()) {
				holder.outerRl.setVisibility(View.VISIBLE);
			} else {
				holder.outerRl.setVisibility(View.GONE);
			}
			holder.outerRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rsp.getIsSelecte()) {
						rsp.setIsSelecte(false);
						notifyDataSetChanged();
					}
				}
			});
			holder.addBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChangeCategory(rsp);
				}
			});
		}
		return convertView;
	}

	/**
	 * For example, with home [A, B, C] and more [D], pressing minus on B stores more as [B, D] and
	 * home as [A, C]. A stored more string that is not a JSON array throws JSONException before
	 * any list changes, so B stays on the home list. If constructResponse returns null, the more
	 * list is left unchanged while B is still removed from home.
	 */
	void ChangeCategory(CategoryResponse rsp) {
		try {
			// Cleared before saving so the moved category is stored, and later shown, without its
			// overlay.
			rsp.setIsSelecte(false);
			if (!mDbConfig.getMoreCategoty().equals("")) {
				JSONArray result = new JSONArray(mDbConfig.getMoreCategoty());
				List<CategoryResponse> list = CategoryResponse
						.constructResponse(result);
				if (list != null) {
					list.add(0, rsp);
					Gson gson = new Gson();
					String moreString = gson.toJson(list);
					mDbConfig.setMoreCategoty(moreString);
				}
			} else {
				List<CategoryResponse> list = new ArrayList<CategoryResponse>();
				list.add(0, rsp);
				Gson gson = new Gson();
				String moreString = gson.toJson(list);
				mDbConfig.setMoreCategoty(moreString);
			}
			mDataSource.remove(rsp);
			Gson gson = new Gson();
			String homeString = gson.toJson(mDataSource);
			mDbConfig.setHomeCategoty(homeString);
			notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	class Holder {
		private TextView title;
		private ImageView icon;
		private HomeLayout layout;
		private RelativeLayout outerRl;
		private ImageView addBtn;
	}
}
