/*
 * Shows the categories kept off the home screen, read from the same DbConfig store that
 * CategoryAdapter writes. Tapping a cell opens GenerateOrderActivity with the category. A long
 * press selects it alone and shows its outerRl overlay, and tapping the overlay clears that
 * selection. The plus button appends the category to the stored home list and saves the remaining
 * items back as the more list, both as Gson JSON.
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
import com.zallelix.user.R;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.library.utils.ViewHolder;
import com.zallelix.user.model.CategoryResponse;
import com.zallelix.user.widget.HomeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("InflateParams")
public class MoreCategoryAdapter extends BaseAbsAdapter<CategoryResponse> {

	private Context context;
	protected DbConfig mDbConfig;

	public MoreCategoryAdapter(Context context) {
		super(context);
		this.context = context;
		mDbConfig = new DbConfig(context);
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
		// Set on every bind because rows can be recycled, and this layout is the same one the home
		// cells use.
		holder.addBtn.setImageResource(R.drawable.icon_plus);
		final CategoryResponse rsp = mDataSource.get(position);
		holder.title.setText(rsp.getName());
		ImageLoader.getInstance().displayImage(rsp.getIcon(), holder.icon);

		convertView.setBackgroundColor(Color.parseColor(rsp.getBg_color()));
		holder.layout.setOnClickListener(new HomeLayout.OnHomeLayoutListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GenerateOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("categoryrsp", rsp);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.layout.setOnClickLongListener(new HomeLayout.OnHomeLongLayoutListener() {

			@Override
			public void onClick() {
				// Clearing all flags first keeps only one category selected; the rebind then shows
				// only its overlay.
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
		return convertView;
	}

	/**
	 * For example, with home [A, C] and more [B, D], pressing plus on D stores home as [A, C, D]
	 * and more as [B]. An empty or malformed stored home string throws JSONException before any
	 * list changes, so D stays here. If constructResponse returns null, home is left unchanged
	 * while D is still removed from this list.
	 */
	void ChangeCategory(CategoryResponse rsp) {
		try {
			// Cleared first so the category arrives on the home list without its overlay.
			rsp.setIsSelecte(false);
			JSONArray result = new JSONArray(mDbConfig.getHomeCategoty());
			List<CategoryResponse> list = CategoryResponse
					.constructResponse(result);
			if (list != null) {
				list.add(rsp);
				Gson gson = new Gson();
				String homeString = gson.toJson(list);
				mDbConfig.setHomeCategoty(homeString);
			}
			// Removes the same object that was bound; the more list is then rewritten from what
			// remains, and a stored "[]" later hides the home screen's extra cell.
			mDataSource.remove(rsp);
			Gson gson = new Gson();
			String moreString = gson.toJson(mDataSource);
			mDbConfig.setMoreCategoty(moreString);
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
