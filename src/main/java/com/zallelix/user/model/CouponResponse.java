package com.zallelix.user.model;

/**
 * One coupon, parsed by Gson; the field names are the server keys. The dates are the strings
 * handed to TimeCommon.getDateToMms.
 */
public class CouponResponse {
	private String type;
	private String face_value;
	private String date_start;
	private String date_limit;

	public String getType() {
		return type;
	}

	public String getFace_value() {
		return face_value;
	}

	public String getDate_start() {
		return date_start;
	}

	public String getDate_limit() {
		return date_limit;
	}
}
