package com.zallelix.user.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One city where the service is open, with its coordinates as strings.
 */
public class CityResponse {
	private String city;
	private String lon;
	private String lat;

	public CityResponse(JSONObject j) {
		if (j != null) {
			city = isNull(j.optString("city"));
			lon = isNull(j.optString("lon"));
			lat = isNull(j.optString("lat"));
		}
	}

	/**
	 * A non-object element stops parsing, and the list keeps the entries built before it.
	 */
	public static List<CityResponse> constructResponse(JSONArray j) {
		List<CityResponse> list = new ArrayList<CityResponse>();
		if (j != null) {
			try {
				for (int i = 0; i < j.length(); i++) {
					list.add(new CityResponse(new JSONObject(j.getJSONObject(i).toString())));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getCity() {
		return city;
	}

	public String getLon() {
		return lon;
	}

	public String getLat() {
		return lat;
	}

	private static String isNull(String content) {
		return content.equals("null") ? "" : content;
	}
}
