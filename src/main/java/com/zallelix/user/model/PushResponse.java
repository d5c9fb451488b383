/*
 * Holds the fields of one JSON payload: back and front pictures, grabTime, icon, id, ID_number,
 * mobile, name, price, shop_code, shop_id, specialty_id and star. Each field is filled from the
 * key of the same name. Every key except price passes through isNull, so a JSON null becomes ""
 * there. getPrice and getStar then report "0" for an empty or "null" value.
 */
package com.zallelix.user.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class PushResponse {
	private String back_pic;
	private String front_pic;
	private String grabTime;
	private String icon;
	private String id;
	private String ID_number;
	private String mobile;
	private String name;
	private String price;
	private String shop_code;
	private String shop_id;
	private String specialty_id;
	private String star;
	
	/**
	 * Leaves every field null. getPrice and getStar call equals on their field first, so price and
	 * star must be set before those getters are used.
	 */
	public PushResponse(){}
	public PushResponse(JSONObject j){
		if (j != null) {
			setBack_pic(isNull(j.optString("back_pic")));
			setFront_pic(isNull(j.optString("front_pic")));
			setGrabTime(isNull(j.optString("grabTime")));
			setIcon(isNull(j.optString("icon")));
			setId(isNull(j.optString("id")));
			setID_number(isNull(j.optString("ID_number")));
			setMobile(isNull(j.optString("mobile")));
			setName(isNull(j.optString("name")));
			// price skips isNull, so it can hold "null"; getPrice turns that into "0".
			setPrice(j.optString("price"));
			setShop_code(isNull(j.optString("shop_code")));
			setShop_id(isNull(j.optString("shop_id")));
			setSpecialty_id(isNull(j.optString("specialty_id")));
			setStar(isNull(j.optString("star")));
		}
	}

	public String getBack_pic() {
		return back_pic;
	}

	public void setBack_pic(String back_pic) {
		this.back_pic = back_pic;
	}

	public String getFront_pic() {
		return front_pic;
	}

	public void setFront_pic(String front_pic) {
		this.front_pic = front_pic;
	}

	public String getGrabTime() {
		return grabTime;
	}

	public void setGrabTime(String grabTime) {
		this.grabTime = grabTime;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getID_number() {
		return ID_number;
	}

	public void setID_number(String iD_number) {
		ID_number = iD_number;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * "null" or empty reads as "0". equals runs before isEmpty, so price must be non-null, which
	 * the JSON constructor ensures through optString.
	 */
	public String getPrice() {
		if(price.equals("null")||TextUtils.isEmpty(price))
			return "0";
		else
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getShop_code() {
		return shop_code;
	}

	public void setShop_code(String shop_code) {
		this.shop_code = shop_code;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getSpecialty_id() {
		return specialty_id;
	}

	public void setSpecialty_id(String specialty_id) {
		this.specialty_id = specialty_id;
	}

	/**
	 * star already went through isNull, so a JSON null arrives here as "" and reads as "0".
	 */
	public String getStar() {
		if(star.equals("null")||TextUtils.isEmpty(star))
			return "0";
		else
		return star;
	}

	public void setStar(String star) {
		this.star = star;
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
