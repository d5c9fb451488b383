package com.zallelix.user.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One home banner: picture, and the title and link opened on a tap.
 */
public class BannerResponse {
	private String pic_url;
	private String title;
	private String link;

	public BannerResponse(JSONObject j) {
		if (j != null) {
			pic_url = isNull(j.optString("pic_url"));
			title = isNull(j.optString("title"));
			link = isNull(j.optString("link"));
		}
	}

	/**
	 * A non-object element stops parsing, and the list keeps the entries built before it.
	 */
	public static List<BannerResponse> constructResponse(JSONArray j) {
		List<BannerResponse> list = new ArrayList<BannerResponse>();
		if (j != null) {
			try {
				for (int i = 0; i < j.length(); i++) {
					list.add(new BannerResponse(new JSONObject(j.getJSONObject(i).toString())));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	private static String isNull(String content) {
		return content.equals("null") ? "" : content;
	}
}
