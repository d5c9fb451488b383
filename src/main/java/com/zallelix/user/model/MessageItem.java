/*
 * Represents one chat message, built either locally through the six-argument constructor from
 * coversation, sender, header and voice details, or from a server JSON object. Message kinds are
 * string codes: constants cover text, image and file, while locally built items carry "0".
 * Alongside the message fields it keeps a picture URL, a voice URL and duration, and a location
 * given as lat, lng and address.
 */
package com.zallelix.user.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class MessageItem {
	/**
	 * Codes meant to be compared with msg_type as strings: "1" text, "2" image, "3" file.
	 */
	public final static String MESSAGE_TYPE_TEXT = "1";
	public final static String MESSAGE_TYPE_IMG = "2";
	public final static String MESSAGE_TYPE_FILE = "3";
	private String id;
	private String time;
	private String coversation;
	private String msg_type;
	private String sent_type;
	private String nickname;
	private String header;
	private String pic_url;
	private String sound_url;
	private String sound_time;
	private String lat;
	private String lng;
	private String address;

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getId () {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTime () {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getCoversation () {
		return coversation;
	}
	public void setCoversation(String coversation) {
		this.coversation = coversation;
	}
	public String getSent_type () {
		return sent_type;
	}
	public void setSent_type(String sent_type) {
		this.sent_type = sent_type;
	}
	public String getNickname () {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPic_url () {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public String getSound_url () {
		return sound_url;
	}
	public void setSound_url(String sound_url) {
		this.sound_url = sound_url;
	}
	public String getSound_time () {
		// A null, "null" or empty value reads as "0".
		if(TextUtils.isEmpty(sound_time) || sound_time.equals("null"))
			return "0";
		else
			return sound_time;
	}
	public void setSound_time(String sound_time) {
		this.sound_time = sound_time;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Leaves id, time, pic_url, lat, lng and address null. It tags the item with msg_type "0", a
	 * code that none of the MESSAGE_TYPE constants uses.
	 */
	public MessageItem(String coversation,String sent_type,String nick,String header,String sound_url,String sound_time) {
		this.coversation = coversation;
		this.sent_type = sent_type;
		this.nickname = nick;
		this.header = header;
		this.sound_url = sound_url;
		this.sound_time = sound_time;
		this.msg_type = "0";

	}

	/**
	 * A null object leaves all fields null. Only id, time, coversation, sent_type and sound_url
	 * pass through isNull; the other fields can keep the literal "null". The keys "name" and
	 * "icon" fill nickname and header.
	 */
	public MessageItem(JSONObject jsonObject){
		if (jsonObject != null){
			setId(isNull(jsonObject.optString("id")));
			setTime(isNull(jsonObject.optString("time")));
			setCoversation(isNull(jsonObject.optString("coversation")));
			setSent_type(isNull(jsonObject.optString("sent_type")));
			setSound_url(isNull(jsonObject.optString("sound_url")));
			// Stored raw, because getSound_time already maps "null" to "0".
			setSound_time(jsonObject.optString("sound_time"));
			setNickname(jsonObject.optString("name"));
			setHeader(jsonObject.optString("icon"));
			setMsg_type(jsonObject.optString("msg_type"));
			setPic_url(jsonObject.optString("pic_url"));
			setLat(jsonObject.optString("lat"));
			setLng(jsonObject.optString("lng"));
			setAddress(jsonObject.optString("address"));
		}
	}

	/**
	 * Turns the exact string "null" into "" and returns anything else unchanged. content must be
	 * non-null.
	 */
	public String isNull(String content) {
		if (content.equals("null")) {
			return "";
		} else {
			return content;
		}
	}
}
