package com.zallelix.user.model;

import org.json.JSONObject;

/**
 * Reply to a service request: the new request id and how many craftsmen it was sent to.
 */
public class SendRequestResponse {
	private String order_id;
	private String sendNum;

	public SendRequestResponse(JSONObject j) {
		if (j != null) {
			order_id = isNull(j.optString("order_id"));
			sendNum = isNull(j.optString("sendNum"));
		}
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getSendNum() {
		return sendNum;
	}

	private static String isNull(String content) {
		return content.equals("null") ? "" : content;
	}
}
