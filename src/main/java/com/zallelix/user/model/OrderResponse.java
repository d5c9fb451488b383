/*
 * Represents one order parsed from JSON: ids, address, data, state, payment fields, service name,
 * a Double price, nickname and header, shop name and address, coordinates, order type, unread
 * message count and a can_tel flag. constructResponse reads the "list" array of a response and
 * builds one instance per element. The JSON constructor copies keys through setters, turning
 * "null" into "" on most. When a shop name is present, it overwrites nickname and header with the
 * shop's name and logo. Getters fill in defaults for empty values and turn order_type codes into
 * display labels.
 */
package com.zallelix.user.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String craftId;
	private String address;
	private String data;
	private String state;
	private String nickname;
	private String header;
	private String star;
	/**
	 * The only non-string field, filled by optDouble in the JSON constructor.
	 */
	private Double price;
	private String service_name;
	private String pay_state;
	private String pay_method;
	private String shop_name;
	private String shop_address;
	private String order_id;
	private String longitude;
	private String latitude;
	private String user_id;
	private String order_type;
	private String unread_msg_count;
	private String can_tel;

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCraftId() {
		return craftId;
	}

	public void setCraftId(String craftId) {
		this.craftId = craftId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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
	public String getStar() {
		if(TextUtils.isEmpty(star)||star.equals("null"))
			return "0";
		else
			return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public String getPay_state() {
		return pay_state;
	}

	public void setPay_state(String pay_state) {
		this.pay_state = pay_state;
	}

	public String getPay_method() {
		return pay_method;
	}

	public void setPay_method(String pay_method) {
		this.pay_method = pay_method;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getShop_address() {
		return shop_address;
	}

	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}

	/**
	 * An empty or "null" longitude falls back to the fixed string "116.308194"; getLatitude uses
	 * "40.056858" the same way.
	 */
	public String getLongitude() {
		if(TextUtils.isEmpty(longitude)||longitude.equals("null"))
			return "116.308194";
		else
			return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		if(TextUtils.isEmpty(latitude)||latitude.equals("null"))
			return "40.056858";
		else
			return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	/**
	 * Example: "1" returns "进店", "2" returns "预约", and any other code such as "3" comes back
	 * unchanged. order_type must be non-null, which the JSON constructor ensures because optString
	 * never returns null.
	 */
	public String getOrder_type() {
		if (order_type.equals("1")){
			return "进店";
		}else if (order_type.equals("2")){
			return "预约";
		}
		return order_type;
	}
	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	/**
	 * An absent or JSON-null count reads as "0".
	 */
	public String getUnread_msg_count() {
		if (TextUtils.isEmpty(unread_msg_count)||unread_msg_count.equals("null"))
			return "0";
		return unread_msg_count;
	}

	public void setUnread_msg_count(String unread_msg_count) {
		this.unread_msg_count = unread_msg_count;
	}

	/**
	 * When can_tel is missing or "null", this returns "1".
	 */
	public String getCan_tel() {
		if (TextUtils.isEmpty(can_tel)||can_tel.equals("null")){
			return "1";
		}else
			return can_tel;
	}

	public void setCan_tel(String can_tel) {
		this.can_tel = can_tel;
	}

	/**
	 * Leaves every field null, price included.
	 */
	public OrderResponse(){
	}
	/**
	 * A missing, null or non-numeric price reads as 0, which the order screens show as 待定.
	 */
	public OrderResponse(JSONObject j){
		if (j != null) {
			setId(isNull(j.optString("id")));
			setCraftId(isNull(j.optString("craftId")));
			setAddress(isNull(j.optString("address")));
			setData(isNull(j.optString("data")));
			setState(isNull(j.optString("state")));
			setNickname(isNull(j.optString("nickname")));
			setHeader(isNull(j.optString("header")));
			// isNull turns a JSON null into "", which getStar then reports as "0".
			setStar(isNull(j.optString("star")));
			setPrice(j.optDouble("price", 0));
			setService_name(isNull(j.optString("service_name")));
			setPay_state(isNull(j.optString("pay_state")));
			setPay_method(isNull(j.optString("pay_method")));
			setShop_name(isNull(j.optString("shop_name")));
			setShop_address(isNull(j.optString("shop_address")));
			setOrder_id(isNull(j.optString("order_id")));
			setUser_id(isNull(j.optString("user_id")));
			setLongitude(isNull(j.optString("longitude")));
			setLatitude(isNull(j.optString("latitude")));
			// These three are stored raw: getOrder_type passes unknown codes through, and the
			// other two getters map "null" to a default.
			setOrder_type(j.optString("order_type"));
			setUnread_msg_count(j.optString("unread_msg_count"));
			setCan_tel(j.optString("can_tel"));

			// Must run after the setters above so the shop values replace nickname and header
			// instead of being overwritten. shop_name is already non-null here because of
			// optString and isNull. shop_logo also goes through isNull, so a JSON-null logo
			// becomes "".
			if (!shop_name.equals("")&&shop_name!=null){//进店
				setNickname(shop_name);
				setHeader(isNull(j.optString("shop_logo")));
			}

		}
	}

	/**
	 * Returns an empty list when j is null or "list" is missing or is not an array. Example: with
	 * four elements where index 3 is not an object, the catch returns the first three orders.
	 */
	public static List<OrderResponse> constructResponse(JSONObject j){
		List<OrderResponse> list = new ArrayList<OrderResponse>();
		if (j != null) {
			try {
				JSONArray jsonArray = j.getJSONArray("list");
				if (jsonArray != null) {
					int l = jsonArray.length();

					for(int i=0;i<l;i++){
						// Each element is copied by reparsing its JSON text before it is mapped.
						list.add(new OrderResponse(new JSONObject(jsonArray.getJSONObject(i)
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
