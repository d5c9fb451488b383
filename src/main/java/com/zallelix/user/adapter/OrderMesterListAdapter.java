/*
 * Builds one list row per master or shop and lets the user pick products in that row before
 * ordering. getView reuses a cached HolderView and fills in the name, distance, rating and prices.
 * It then rebuilds the row's product rows through childView, and every product row shares that
 * master's selection map from mSelected. Each tick toggle reports the map back through
 * OnChooseProductListener, which recomputes the row's cart total and count. The order button hands
 * the position, the master and the same live map to OnChoosePositionClickListener. Tapping the
 * info area opens MasterDetailActivity, so the context must be a BaseActivity.
 */
package com.zallelix.user.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelix.user.MasterDetailActivity;
import com.zallelix.user.R;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.utils.ViewHolder;
import com.zallelix.user.listener.OnChoosePositionClickListener;
import com.zallelix.user.listener.OnChooseProductListener;
import com.zallelix.user.model.OrderMesterResponse;
import com.zallelix.user.model.ShopResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Each row shows one master or shop; its product picks are kept per master across binds and handed
 * to the listener when an order is generated.
 */
public class OrderMesterListAdapter extends BaseAbsAdapter<OrderMesterResponse> {

	/**
	 * Receives generate-order clicks; while it is null the button does nothing.
	 */
	private OnChoosePositionClickListener listener;

	public void setListener(OnChoosePositionClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Used for drawables, product-row inflation and toasts, and cast to BaseActivity when the info
	 * area is clicked.
	 */
	private Context context;

	/** Product picks by master id, so a rebound row (for example after scrolling) keeps its own. */
	private final Map<String, Map<String, ShopResponse>> mSelected = new HashMap<String, Map<String, ShopResponse>>();

	public OrderMesterListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		HolderView view = null;

		// A fresh row is inflated and its views are looked up once and stored in the tag, so
		// recycled rows skip the lookups.
		if (null == convertView) {
			view = new HolderView();
			convertView = mInflater.inflate(R.layout.master_list_item, null);

			view.header = (ImageView) ViewHolder.get(convertView,
					R.id.imageView);
			view.name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
			view.iv_gold = (ImageView) ViewHolder.get(convertView,
					R.id.iv_gold);
			view.choose_price_text = (TextView) ViewHolder.get(convertView,
					R.id.tv_choose_price);
			view.address = (TextView) ViewHolder.get(convertView,
					R.id.tv_master_address);
			view.basic = (LinearLayout) ViewHolder.get(convertView,
					R.id.basic_il);
			view.ordernum = (TextView) ViewHolder.get(convertView,
					R.id.price_text);
			view.bar = (RatingBar) ViewHolder.get(convertView,
					R.id.app_ratingbar);
			view.products = (LinearLayout) ViewHolder.get(convertView,
					R.id.layout_shop_product);
			view.layout_cart_iv = (LinearLayout) ViewHolder.get(convertView,
					R.id.layout_cart_iv);
			view.btnGenerateOrder = (Button) ViewHolder.get(convertView,
					R.id.btnGenerateOrder);
			view.master_info_container = (RelativeLayout) ViewHolder.get(
					convertView, R.id.master_info_ll);

			view.month_text = (TextView) ViewHolder.get(convertView,
					R.id.month_text);
			view.service_text = (TextView) ViewHolder.get(convertView,
					R.id.service_text);
			view.collect_text = (TextView) ViewHolder.get(convertView,
					R.id.collect_text);

			view.shop_cart_item_amount = (TextView) ViewHolder.get(convertView,
					R.id.tvPirce);
			view.total_number_tv = (TextView) ViewHolder.get(convertView,
					R.id.total_number_tv);
			convertView.setTag(view);
		} else {
			view = (HolderView) convertView.getTag();
		}

		final OrderMesterResponse master = mDataSource.get(position);
		ImageLoader.getInstance().displayImage(master.getIcon(), view.header);

		view.name.setText(master.getName());
		// The distance is parsed as meters and truncated rather than rounded, for example 2500
		// gives "2千米" and 850.7 gives "850米"; a non-numeric value makes Float.valueOf throw.
		float distance = Float.valueOf(master.getDistance());
		String distance_str;
		if (distance >= 1000) {
			distance_str = (int) (distance / 1000) + "千米";
		} else {
			distance_str = (int) distance + "米";
		}
		view.address.setText(distance_str);

		// An empty shop name marks a person rather than a shop, so the gold badge is hidden and a
		// sex icon follows the name.
		if (master.getShop_name().equals("")) {
			view.iv_gold.setVisibility(View.GONE);

			// Only "0" picks the male icon; any other value shows the female one.
			if (master.getSex().equals("0")) {
				// 设置男
				Drawable sexIcon = context.getResources().getDrawable(
						R.drawable.man);
				// setCompoundDrawables draws nothing unless the drawable already has bounds, so
				// they are set to its intrinsic minimum size.
				sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(),
						sexIcon.getMinimumHeight());
				view.name.setCompoundDrawables(null, null, sexIcon, null);
			} else {
				// 设置女
				Drawable sexIcon = context.getResources().getDrawable(
						R.drawable.women);
				sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(),
						sexIcon.getMinimumHeight());
				view.name.setCompoundDrawables(null, null, sexIcon, null);
			}
		} else {
			// Shop rows overwrite the header image, name and distance text set above with the
			// shop's logo, name and address.
			view.iv_gold.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(master.getShop_logo(),
					view.header);
			view.name.setText(master.getShop_name());
			// This clears any sex icon left on a recycled view from an earlier master row.
			view.name.setCompoundDrawables(null, null, null, null);
			view.address.setText(master.getShop_address());
		}

		/** 门店或有选择价格时才显示购物车条 */
		view.layout_cart_iv.setVisibility(View.VISIBLE);

		// The cart bar is hidden only for a person with a choose price of "0"; shops always keep
		// it.
		if (master.getShop_name().equals("") &&(master.getChoose_price().equals("0"))) {
			view.layout_cart_iv.setVisibility(View.GONE);
		}

		view.month_text.setText(master.getMonth_order_count());
		view.service_text.setText(master.getOrder_count());
		view.collect_text.setText(master.getCollect_count());

		view.basic.setVisibility(View.VISIBLE);

		if (master.getChoose_price().equals("0")) {
			view.basic.setVisibility(View.GONE);
		} else {
			view.basic.setVisibility(View.VISIBLE);
			view.choose_price_text.setText(master.getChoose_price() + " 元");
		}

		view.ordernum.setText(master.getPrice());
		Log.i("Robin", "master.getStar():" + master.getStar());
		// The star value is read on a 0–100 scale and mapped to five stars, so 80 gives a rating
		// of 4.0.
		view.bar.setRating(Float.valueOf(master.getStar()) * 5 / 100);

		/** 移除除第一个以外的产品视图 */
		if (view.products.getChildCount() > 1) {
			// The first child is kept, and the product rows from the view's previous binding are
			// removed so that rows don't pile up on recycled views.
			view.products.removeViews(1, view.products.getChildCount() - 1);
		}
		// The master's picks outlive the bind; the total and count start from none and the
		// product rows built below restore them from the picks.
		if (!mSelected.containsKey(master.getId())) {
			mSelected.put(master.getId(), new HashMap<String, ShopResponse>());
		}
		// This is the same map object that the product rows toggle and that the order button
		// passes on.
		final Map<String, ShopResponse> seleced = mSelected.get(master.getId());
		// The total and count are reset before the product rows are built, because childView calls
		// onChoose for each product already picked.
		view.shop_cart_item_amount.setText("0 元");
		view.total_number_tv.setText("0");
		if (master.getProductList() != null) {
			if (master.getProductList().size() > 0) {
				// Any products hide the basic price block, overriding the choose-price decision
				// above.
				view.basic.setVisibility(View.GONE);
				for (ShopResponse product : master.getProductList()) {
					final HolderView tempView = view;
					View child = childView(seleced, product,
							new OnChooseProductListener() {

								@Override
								public void onChoose(
										Map<String, ShopResponse> selected) {

									// All picked sale prices are summed as integers; for example,
									// picks at "30" and "45" show "75 元" with a count of 2. A
									// non-integer price makes parseInt throw.
									int tp = 0;
									for (int i = 0; i < selected.size(); i++) {
										String key = selected.keySet()
												.toArray(new String[0])[i];
										ShopResponse sr = selected.get(key);
										tp = tp
												+ Integer.parseInt(sr
														.getSale_price());
									}
									tempView.shop_cart_item_amount
											.setText(tp + " 元");
									tempView.total_number_tv.setText(""
											+ selected.size());
								}
							});
					if (child != null)
						view.products.addView(child);
				}
			}
			// The products area stays visible even for an empty list, showing only its first
			// child.
			view.products.setVisibility(View.VISIBLE);
		} else {
			view.products.setVisibility(View.GONE);
		}

		view.btnGenerateOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Shops that have products need at least one pick; otherwise a toast is shown
					// and the listener is not called. Persons and shops without products pass
					// their map even when it is empty.
					if (!master.getShop_name().equals("")
							&& master.getProductList() != null
							&& master.getProductList().size() > 0) {
						if (seleced.size() == 0) {
							ToastUtil.show(context, context.getResources()
									.getString(R.string.need_choose_product));
							return;
						}
					}
					// The live map is passed, so toggles made after this call change what the
					// listener holds.
					listener.onPosition(position, master, seleced);
				}
			}
		});

		view.master_info_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Bundle bundle = new Bundle();
				// The detail screen gets the master's id, price and shop name under these three
				// keys.
				bundle.putString("craftid", master.getId());
				bundle.putString("price", master.getPrice());
				bundle.putString("shopname", master.getShop_name());
				((BaseActivity) context).startIntent(MasterDetailActivity.class,
						bundle);
			}
		});

		return convertView;
	}

	class HolderView {
		private ImageView header;
		private TextView name;
		private ImageView iv_gold;
		private TextView choose_price_text;
		private TextView address;
		private LinearLayout basic;
		private TextView ordernum;
		private RatingBar bar;
		private LinearLayout products;
		private Button btnGenerateOrder;
		private LinearLayout layout_cart_iv;
		private RelativeLayout master_info_container;
		private TextView month_text;
		private TextView service_text;
		private TextView collect_text;

		private TextView shop_cart_item_amount;
		private TextView total_number_tv;
	}

	/**
	 * Inflates one product row, shows its names, prices and icon, and restores its tick from the
	 * shared map. It then wires a click that toggles the pick and reports the whole map. For a
	 * null product, the bare inflated layout is returned with no click handler.
	 */
	private View childView(final Map<String, ShopResponse> selected,
			final ShopResponse product,
			final OnChooseProductListener click) {

		View layout = LayoutInflater.from(context).inflate(
				R.layout.product_item, null);

		if (product != null) {
			TextView name = (TextView) layout.findViewById(R.id.tv_name);
			TextView price = (TextView) layout.findViewById(R.id.tv_price);
			TextView sale_price = (TextView) layout
					.findViewById(R.id.tv_sale_price);
			TextView description = (TextView) layout
					.findViewById(R.id.tv_description);
			ImageView iv = (ImageView) layout.findViewById(R.id.iv_icon);

			ImageLoader.getInstance().displayImage(product.getIcon(), iv);
			name.setText(product.getName());
			description.setText(product.getDescription());
			price.setText("原价:" + product.getPrice() + "元");
			// Strike-through is added to the paint's flags, so anti-aliasing and the rest stay.
			price.getPaint().setFlags(price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			sale_price.setText(product.getSale_price() + "元");

			final String product_id = product.getId();

			final ImageView isSelected_iv = (ImageView) layout
					.findViewById(R.id.isSelected_iv);
			// A product already picked shows its tick and the row's total and count again.
			if (selected.containsKey(product_id)) {
				isSelected_iv.setImageResource(R.drawable.modify_skills_selected_ic);
				// This reports the full map, so each restored pick recomputes the same total from
				// every pick rather than adding only itself.
				click.onChoose(selected);
			}
			layout.findViewById(R.id.master_info_ll).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A click toggles the product's tick and its place in the map.
							if (selected.containsKey(product_id)) {
								isSelected_iv
										.setImageResource(R.drawable.modify_skills_default_ic);
								selected.remove(product_id);
							} else {
								selected.put(product_id, product);
								isSelected_iv
										.setImageResource(R.drawable.modify_skills_selected_ic);
							}
							click.onChoose(selected);
						}
					});
		}
		return layout;
	}

}
