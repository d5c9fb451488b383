/*
 * Holds one listing entry parsed from a JSON object: craftid, nickname, header image URLs, tel,
 * price, star, order_count, and the linked shop's id, name, address, coordinates and distance.
 * constructResponse reads the "list" array of a response and builds one instance per element
 * through the JSON constructor, which copies each key into its field through the setter. Most keys
 * pass through isNull, which turns the literal "null" that org.json yields for a JSON null into
 * "". Some getters then replace an empty or "null" value with a fixed default, so coordinates,
 * distance and star always read as non-empty strings.
 */
package com.zallelix.user.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	private String craftid;
	private String nickname;
	private String header;
	private String small_header;
	private String tel;
	private String price;
    private String shopName;
    private String shopAdd;
    private String shopLon;
    private String shopLat;
    private String distance;
    private String star;
    private String shopid;
    private String order_count;

    
    public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopAdd() {
		return shopAdd;
	}
	public void setShopAdd(String shopAdd) {
		this.shopAdd = shopAdd;
	}

	/**
	 * An empty, null or "null" value falls back to the fixed string "116.347679". The constructor
	 * has already turned "null" into "", which the isEmpty check catches.
	 */
	public String getShopLon() {
		if(TextUtils.isEmpty(shopLon)||shopLon.equals("null"))
			return "116.347679";
		else
			return shopLon;
	}
	public void setShopLon(String shopLon) {
		this.shopLon = shopLon;
	}

	/**
	 * Same rule as getShopLon, with the fixed fallback "39.967677".
	 */
	public String getShopLat() {
		if(TextUtils.isEmpty(shopLat)||shopLat.equals("null"))
			return "39.967677";
		else
			return shopLat;
	}
	public void setShopLat(String shopLat) {
		this.shopLat = shopLat;
	}

	public String getCraftid() {
		return craftid;
	}
	public void setCraftid(String craftid) {
		this.craftid = craftid;
	}

	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getSmall_Header() {
		// fall back to the full-size header when no small one is set
		if(TextUtils.isEmpty(small_header))
			return header;
		else
			return small_header;
	}
	public void setSmall_Header(String small_header) {
		this.small_header = small_header;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * An absent or JSON-null distance reads as "0", so callers never get an empty string here.
	 */
	public String getDistance() {
		if(TextUtils.isEmpty(distance)||distance.equals("null"))
			return "0";
		else
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	/**
	 * star is stored without isNull, so this "null" check is what turns a JSON null into "0".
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

	public String getOrder_count() {
		return order_count;
	}
	public void setOrder_count(String order_count) {
		this.order_count = order_count;
	}


	/**
	 * A null object leaves every field null. optString returns "" for a missing key, so fields set
	 * here are never null. Some keys differ from their field names: "shopAddr" fills shopAdd and
	 * "craftId" fills craftid.
	 */
	public MasterResponse(JSONObject j){
    	if (j != null) {
    		setShopid(isNull(j.optString("shopid")));
    		setShopName(isNull(j.optString("shopName")));
    		setShopAdd(isNull(j.optString("shopAddr")));
    		setShopLon(isNull(j.optString("shopLon")));
    		setShopLat(isNull(j.optString("shopLat")));
    		setCraftid(isNull(j.optString("craftId")));
    		setNickname(isNull(j.optString("nickname")));
    		setHeader(isNull(j.optString("header")));
    		setSmall_Header(isNull(j.optString("small_header")));
    		setTel(isNull(j.optString("tel")));
    		setPrice(isNull(j.optString("price")));
    		setDistance(isNull(j.optString("distance")));
    		// star and order_count skip isNull, so they can hold "null". getStar maps that to "0",
    		// but getOrder_count returns it unchanged.
    		setStar(j.optString("star"));
    		setOrder_count(j.optString("order_count"));
    	}
    }
    /**
     * Returns an empty list when the response is null or has no usable "list" array. Example: if
     * "list" has five elements and the one at index 2 is not an object, the catch returns a list
     * holding only elements 0 and 1.
     */
    public static List<MasterResponse> constructResponse(JSONObject response){
    	List<MasterResponse> list = new ArrayList<MasterResponse>();
    	if(response!=null){
    		try {
    			// getJSONArray throws JSONException when "list" is missing or is not an array. The
    			// catch below then falls through to return the empty list.
    			JSONArray j = response.getJSONArray("list");
    			if (j != null) {
    				int l = j.length();

    				for(int i=0;i<l;i++){
    					// Each element is copied by reparsing its JSON text into a new JSONObject
    					// before it is mapped.
    					list.add(new MasterResponse(new JSONObject(j.getJSONObject(i)
								.toString())));
    				}
    				return list;
    			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return list;
    }

    /**
     * Only the exact string "null" becomes "". Every other value, including "", is returned as is.
     * content must be non-null because equals is called on it.
     */
    public String isNull(String content) {
		if (content.equals("null")) {
			return "";
		} else {
			return content;
		}
	}
}
