package com.zallelix.user.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One saved address of the user; is_default is "1" for the default one.
 */
public class AddressResponse {
	private String id;
	private String address;
	private String is_default;

	public AddressResponse(JSONObject j) {
		if (j != null) {
			id = isNull(j.optString("id"));
			address = isNull(j.optString("address"));
			is_default = isNull(j.optString("is_default"));
		}
	}

	/**
	 * A non-object element stops parsing, and the list keeps the entries built before it.
	 */
	public static List<AddressResponse> constructResponse(JSONArray j) {
		List<AddressResponse> list = new ArrayList<AddressResponse>();
		if (j != null) {
			try {
				for (int i = 0; i < j.length(); i++) {
					list.add(new AddressResponse(new JSONObject(j.getJSONObject(i).toString())));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getIs_default() {
		return is_default;
	}

	private static String isNull(String content) {
		return content.equals("null") ? "" : content;
	}
}
