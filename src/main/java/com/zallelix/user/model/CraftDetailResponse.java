/*
 * Parses a craftsman profile from JSON: contact and shop details, rating and order counts, plus
 * CommentResponse entries from the "comments" array. When a shop name is present, the shop's name
 * and logo replace the personal name and icon. Count and rating getters return "0", and the
 * specialty getter a placeholder text, when the value is empty or the text "null".
 */
package com.zallelix.user.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CraftDetailResponse {

	private String mobile;
	private String avg_price;
	private String sex;
	private String name;
	private String icon;
	private String shop_name;
	private String specialty_name;
	private String address;
	private String avg_star;
	private String collect_number;
	private String create_time;
	private String month_order;
	private String order_number;
	
	private List<CommentResponse> commentList;
	
	/**
	 * A null object leaves every field null. collect_number, month_order and order_number skip
	 * isNull, so they may still hold "null"; their getters cover that case instead.
	 */
	public CraftDetailResponse(JSONObject obj) {
		if (obj != null) {
			setName(isNull(obj.optString("name")));
			setMobile(isNull(obj.optString("mobile")));
			setAvg_price(isNull(obj.optString("avg_price")));
			setIcon(isNull(obj.optString("icon")));
			setShop_name(isNull(obj.optString("shop_name")));
			setSpecialty_name(isNull(obj.optString("specialty_name")));
			setAddress(isNull(obj.optString("address")));
			setAvg_star(isNull(obj.optString("avg_star")));
			setCollect_number(obj.optString("collect_number"));
			setCreate_time(isNull(obj.optString("create_time")));
			setMonth_order(obj.optString("month_order"));
			setOrder_number(obj.optString("order_number"));
			setSex(isNull(obj.optString("sex")));
			// shop_name was set just above through isNull, so it is non-null here; moving this
			// check before setShop_name would throw. A non-empty shop name wins: name "A" with
			// shop_name "B Studio" makes getName return "B Studio".
			if (!shop_name.equals("") && !shop_name.equals("null")) {
				name = shop_name;
				// shop_logo is read without isNull, so a JSON null arrives as "null" and a missing
				// key as an empty string.
				icon= obj.optString("shop_logo");
			}
			try {
				// A missing or non-array "comments" key, or any element that is not an object,
				// throws and leaves commentList null; entries already parsed are dropped.
				JSONArray commentsArray = obj.getJSONArray("comments");
				if (commentsArray != null) {
					int count = commentsArray.length();
					List<CommentResponse> listItem = new ArrayList<CommentResponse>();
					JSONObject item;
					CommentResponse bean;
					for (int i = 0; i < count; i++) {
						item = commentsArray.getJSONObject(i);
						bean = new CommentResponse(item);
						listItem.add(bean);
					}
					setCommentList(listItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getSpecialty_name() {
		if (TextUtils.isEmpty(specialty_name) || specialty_name.equals("null")) {
			// Placeholder text returned when no specialty is given.
			return "暂无相关信息";
		}
		return specialty_name;
	}

	public void setSpecialty_name(String specialty_name) {
		this.specialty_name = specialty_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAvg_star() {
		// Empty, null or "null" ratings read as "0"; the same rule guards the three count getters
		// below.
		if (TextUtils.isEmpty(avg_star) || avg_star.equals("null")) {
			return "0";
		}
		return avg_star;
	}

	public void setAvg_star(String avg_star) {
		this.avg_star = avg_star;
	}

	public String getCollect_number() {
		if (TextUtils.isEmpty(collect_number) || collect_number.equals("null")) {
			return "0";
		}
		return collect_number;
	}

	public void setCollect_number(String collect_number) {
		this.collect_number = collect_number;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getMonth_order() {
		if (TextUtils.isEmpty(month_order) || month_order.equals("null")) {
			return "0";
		}
		return month_order;
	}

	public void setMonth_order(String month_order) {
		this.month_order = month_order;
	}

	public String getOrder_number() {
		if (TextUtils.isEmpty(order_number) || order_number.equals("null")) {
			return "0";
		}
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getAvg_price() {
		return avg_price;
	}

	public void setAvg_price(String avg_price) {
		this.avg_price = avg_price;
	}
	
	public List<CommentResponse> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentResponse> commentList) {
		this.commentList = commentList;
	}
	
	/**
	 * Maps only the exact text "null" to an empty string; a null argument would throw because
	 * equals is called on it.
	 */
	public String isNull(String str) {
		if (str.equals("null")) {
			return "";
		}
		return str;
	}

}
