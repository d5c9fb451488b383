package com.zallelix.user.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One evaluation tag; id and type are numeric strings, type "0" is the first group.
 */
public class TagResponse {
	private String id;
	private String tag;
	private String type;

	public TagResponse(JSONObject j) {
		if (j != null) {
			id = isNull(j.optString("id"));
			tag = isNull(j.optString("tag"));
			type = isNull(j.optString("type"));
		}
	}

	/**
	 * A non-object element stops parsing, and the list keeps the entries built before it.
	 */
	public static List<TagResponse> constructResponse(JSONArray j) {
		List<TagResponse> list = new ArrayList<TagResponse>();
		if (j != null) {
			try {
				for (int i = 0; i < j.length(); i++) {
					list.add(new TagResponse(new JSONObject(j.getJSONObject(i).toString())));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * A missing id reads as "0".
	 */
	public String getId() {
		if (TextUtils.isEmpty(id))
			return "0";
		else
			return id;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * A missing type reads as "0".
	 */
	public String getType() {
		if (TextUtils.isEmpty(type))
			return "0";
		else
			return type;
	}

	private static String isNull(String content) {
		return content.equals("null") ? "" : content;
	}
}
