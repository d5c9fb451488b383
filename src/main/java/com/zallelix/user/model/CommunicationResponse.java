/*
 * Builds a chat conversation from JSON: header images, coordinates, ids, names and mobiles for
 * user and craftsman, plus MessageItem entries parsed from the "list" array. Messages the user
 * sent get the user's header and the nickname passed in, and the list is reversed before it is
 * stored. The no-argument constructor leaves every field null.
 */
package com.zallelix.user.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationResponse {

	private String user_header;
	private String craftsmen_header;
	private String lng;
	private String lat;
	
	private String user_id;
	private String craftsment_id;
	private String craftsment_mobile;
	private String user_name;
	private String user_mobile;
	
	private List<MessageItem> list;
	
	/**
	 * The two header fields are stored as read, so they can hold the text "null", while the other
	 * strings have it mapped to an empty string by isNull.
	 */
	public CommunicationResponse(String nickName, JSONObject obj) {
		if (obj != null) {
			setUser_header(obj.optString("user_header"));
			setCraftsmen_header(obj.optString("craftsmen_header"));
			setLng(isNull(obj.optString("lng")));
			setLat(isNull(obj.optString("lat")));
			setUser_id(isNull(obj.optString("user_id")));
			setCraftsment_id(isNull(obj.optString("craftsment_id")));
			setCraftsment_mobile(isNull(obj.optString("craftsment_mobile")));
			setUser_name(isNull(obj.optString("user_name")));
			setUser_mobile(isNull(isNull(obj.optString("user_mobile"))));
			try {
				// getJSONArray throws when "list" is missing or not an array, and a bad element
				// throws mid-loop; either way the catch leaves list null and no partial list is
				// kept.
				JSONArray listArray = obj.getJSONArray("list");
				if (listArray != null) {
					int count = listArray.length();
					System.out.println("Superking__________" + count);
					List<MessageItem> listItem = new ArrayList<MessageItem>();
					JSONObject item;
					MessageItem messageItem;
					for (int i = 0; i < count; i++) {
						item = listArray.getJSONObject(i);
						messageItem = new MessageItem(item);
						if (messageItem.getSent_type().equals("send")) {
							// Relies on user_header having been set above, so the header
							// assignments must stay before this loop.
							messageItem.setHeader(getUser_header());
							messageItem.setNickname(nickName);
						}

						listItem.add(messageItem);
					}
					// Reversal flips the server order, e.g. messages [a, b, c] are stored as [c,
					// b, a].
					Collections.reverse(listItem);
					setList(listItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public CommunicationResponse() {
		super();
	}

	public String getUser_header() {
		return user_header;
	}

	public void setUser_header(String user_header) {
		this.user_header = user_header;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getCraftsmen_header() {
		return craftsmen_header;
	}

	public void setCraftsmen_header(String craftsmen_header) {
		this.craftsmen_header = craftsmen_header;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public List<MessageItem> getList() {
		return list;
	}

	public void setList(List<MessageItem> list) {
		this.list = list;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCraftsment_id() {
		return craftsment_id;
	}

	public void setCraftsment_id(String craftsment_id) {
		this.craftsment_id = craftsment_id;
	}

	public String getCraftsment_mobile() {
		return craftsment_mobile;
	}

	public void setCraftsment_mobile(String craftsment_mobile) {
		this.craftsment_mobile = craftsment_mobile;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}
	
	/**
	 * Only the exact text "null" becomes an empty string; the argument must not be null, since
	 * equals is called on it.
	 */
	public String isNull(String str) {
		if (str.equals("null")) {
			return "";
		}
		return str;
	}
	
}
