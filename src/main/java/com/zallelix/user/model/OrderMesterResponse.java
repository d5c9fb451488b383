/*
 * Holds one record from a JSONArray: a person's profile (name, mobile, icon, sex, star, ID_number,
 * order and collect counts), a shop's name, address, logo, code and coordinates, prices, and an
 * optional list of ShopResponse products. constructResponse walks the array and builds one
 * instance per element. The JSON constructor copies each key through its setter, turning "null"
 * into "" on some keys, and parses "shop_products" into productList. Several getters substitute
 * "0" or "" for an empty or "null" value, so orderid, shop coordinates, distance, star,
 * order_count and service_type never read as blank or "null".
 */
package com.zallelix.user.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMesterResponse implements Serializable{
	private String distance;
	private String price;
	private String ID_number;
	private String mobile;
	private String icon;
	private String sex;
	private String star;
	private String shop_address;
	private String shop_name;
	private String shop_logo;
	private String id;
	private String shop_lat;
	private String shop_lng;
	private String orderid;
	private String grabTime;
	private String name;
	private String order_count;
	private String month_order_count;
	private String collect_count;
	private String service_type;
	private String choose_price;
    private String shop_code;
	/**
	 * Stays null unless the JSON carried a non-empty "shop_products" array whose elements all
	 * parsed as objects, so readers must check it before use.
	 */
	private List<ShopResponse> productList;

	public String getShop_logo() {
		return shop_logo;
	}

	public void setShop_logo(String shop_logo) {
		this.shop_logo = shop_logo;
	}

	/**
	 * Leaves every field null, productList included.
	 */
	public OrderMesterResponse(){}
	/**
	 * Fields set without isNull can hold the literal "null": shop_lng, shop_code, sex, star,
	 * distance, order_count, service_type, month_order_count and collect_count. The scalar fields
	 * are all set before the product parsing, so a failure there keeps them.
	 */
	public OrderMesterResponse(JSONObject j){
		if (j != null) {
			setOrderid(isNull(j.optString("orderid")));
			setShop_lat(isNull(j.optString("shop_lat")));
			setShop_lng(j.optString("shop_lng"));
			setShop_code(j.optString("shop_code"));
			setIcon(isNull(j.optString("icon")));
			setShop_logo(isNull(j.optString("shop_logo")));
			setSex(j.optString("sex"));
			setStar(j.optString("star"));
			setShop_address(isNull(j.optString("shop_address")));
			setShop_name(isNull(j.optString("shop_name")));
			setId(isNull(j.optString("id")));
			setDistance(j.optString("distance"));
			setID_number(isNull(j.optString("ID_number")));
			setName(isNull(j.optString("name")));
			setGrabTime(isNull(j.optString("grabTime")));
			setOrder_count(j.optString("order_count"));
			setService_type(j.optString("service_type"));
			setMonth_order_count(j.optString("month_order_count"));
			setCollect_count(j.optString("collect_count"));
			setMobile(isNull(j.optString("mobile")));
			setPrice(isNull(j.optString("price")));
			setChoose_price(isNull(j.optString("choose_price")));
			String shopproduct = null;
			try {
				// getString throws JSONException when "shop_products" is missing; the catch
				// swallows it and productList stays null. When the value is an array, getString
				// returns its JSON text, which is reparsed below.
				shopproduct = j.getString("shop_products");
				// The "null" check covers an explicit JSON null, which getString renders as the
				// text "null".
				if (!TextUtils.isEmpty(shopproduct) && !shopproduct.equals("null")) {
					JSONArray products = new JSONArray(shopproduct);
					if (products != null) {
						int l = products.length();
						List<ShopResponse> productItems = new ArrayList<ShopResponse>();
						// If any element is not an object, getJSONObject throws before
						// setProductList is reached, so productList stays null instead of holding
						// part of the products. Example: with three products where the second is a
						// plain string, productList ends up null.
						for (int i = 0; i < l; i++) {
							JSONObject oj = products.getJSONObject(i);
							ShopResponse product = new ShopResponse(oj);
							productItems.add(product);
						}
						setProductList(productItems);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns an empty list for a null array. If an element fails to parse, the loop stops and the
	 * list keeps the records built before it.
	 */
	public static List<OrderMesterResponse> constructResponse(JSONArray j){
		List<OrderMesterResponse> list = new ArrayList<OrderMesterResponse>();
		if (j != null) {
			try {
				int l = j.length();

				for(int i=0;i<l;i++){
					// Each element is copied by reparsing its JSON text before it is mapped.
					list.add(new OrderMesterResponse(new JSONObject(j.getJSONObject(i)
							.toString())));
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Defaults to "" rather than "0", unlike the other defaulting getters in this class.
	 */
	public String getService_type() {
		if(TextUtils.isEmpty(service_type)||service_type.equals("null"))
			return "";
		else
			return service_type;
	}

	public void setService_type(String service_type) {
		this.service_type = service_type;
	}

	/**
	 * A missing or "null" orderid reads as "0".
	 */
	public String getOrderid() {
		if(TextUtils.isEmpty(orderid)||orderid.equals("null"))
			return "0";
		else
			return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	/**
	 * Shop coordinates default to "0", not to a fixed position as MasterResponse does.
	 */
	public String getShop_lat() {
		if(TextUtils.isEmpty(shop_lat)||shop_lat.equals("null"))
			return "0";
		else
			return shop_lat;
	}

	public void setShop_lat(String shop_lat) {
		this.shop_lat = shop_lat;
	}
	public String getShop_lng() {
		if(TextUtils.isEmpty(shop_lng)||shop_lng.equals("null"))
			return "0";
		else
			return shop_lng;
	}
	public void setShop_lng(String shop_lng) {
		this.shop_lng = shop_lng;
	}

	public String getShop_code() {
		return shop_code;
	}

	public void setShop_code(String shop_code) {
		this.shop_code = shop_code;
	}
	public String getMonth_order_count() {
		return month_order_count;
	}
	public void setMonth_order_count(String month_order_count) {
		this.month_order_count = month_order_count;
	}

	public String getCollect_count() {
		return collect_count;
	}
	public void setCollect_count(String collect_count) {
		this.collect_count = collect_count;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	/**
	 * A missing or "null" value reads as "0".
	 */
	public String getStar() {
		if(TextUtils.isEmpty(star)||star.equals("null"))
			return "0";
		else
			return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public String getShop_address() {
		return shop_address;
	}
	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getChoose_price() {
		return choose_price;
	}
	public void setChoose_price(String choose_price) {
		this.choose_price = choose_price;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getDistance() {
		if(TextUtils.isEmpty(distance)||distance.equals("null"))
			return "0";
		else
			return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getID_number() {
		return ID_number;
	}
	public void setID_number(String iD_number) {
		ID_number = iD_number;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGrabTime() {
		return grabTime;
	}
	public void setGrabTime(String grabTime) {
		this.grabTime = grabTime;
	}
	/**
	 * A missing or "null" order_count reads as "0".
	 */
	public String getOrder_count() {
		if(TextUtils.isEmpty(order_count)||order_count.equals("null"))
			return "0";
		else
		return order_count;
	}
	public void setOrder_count(String order_count) {
		this.order_count = order_count;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public List<ShopResponse> getProductList() {
		return productList;
	}

	public void setProductList(List<ShopResponse> productList) {
		this.productList = productList;
	}

	/**
	 * Only the exact string "null" becomes "". content must be non-null.
	 */
	public String isNull(String content) {
		if (content.equals("null")) {
			return "";
		} else {
			return content;
		}
	}
}
