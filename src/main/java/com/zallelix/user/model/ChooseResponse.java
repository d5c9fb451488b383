/*
 * Parses a JSON result holding a boolean result flag, an order id, craftsman coordinates and a
 * call flag; the string getters substitute fixed fallbacks when a value is empty or the text
 * "null".
 */
package com.zallelix.user.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChooseResponse {

	private Boolean result;
	private String craftsman_lng;
	private String craftsman_lat;
	private String craftsman_can_tel;
	private String order_id;
	
	/**
	 * A null object leaves every field null, so getResult then returns null; a missing key gives
	 * false for result and an empty string for the others.
	 */
	public ChooseResponse(JSONObject obj) {
		if (obj != null) {
			setResult(obj.optBoolean("result"));
			setOrder_id(obj.optString("order_id"));
			setCraftsman_lng(obj.optString("craftsman_lng"));
			setCraftsman_lat(obj.optString("craftsman_lat"));
			setCraftsman_can_tel(obj.optString("craftsman_can_tel"));
		}
	}

	public Boolean getResult() {
		return result;
	}

	public void setResult(Boolean result) {
		this.result = result;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getCraftsman_lng() {
		// Empty, null or literal "null" all fall back to the constant below, so this getter never
		// returns an empty string.
		if (TextUtils.isEmpty(craftsman_lng) || craftsman_lng.equals("null")) {
			return "116.397518";
		}
		return craftsman_lng;
	}

	public void setCraftsman_lng(String craftsman_lng) {
		this.craftsman_lng = craftsman_lng;
	}

	public String getCraftsman_lat() {
		if (TextUtils.isEmpty(craftsman_lat) || craftsman_lat.equals("null")) {
			return "39.977256";
		}
		return craftsman_lat;
	}

	public void setCraftsman_lat(String craftsman_lat) {
		this.craftsman_lat = craftsman_lat;
	}

	public String getCraftsman_can_tel() {
		if (TextUtils.isEmpty(craftsman_can_tel) || craftsman_can_tel.equals("null")) {
			return "1";
		}
		return craftsman_can_tel;
	}

	public void setCraftsman_can_tel(String craftsman_can_tel) {
		this.craftsman_can_tel = craftsman_can_tel;
	}
	
}
