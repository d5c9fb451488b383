package com.zallelix.user.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable model of one service category. The JSON keys equal the field names, so the lists
 * stored with Gson's toJson are read back by constructResponse too.
 */
public class CategoryResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String icon;
	private String bg_color;
	private String craftsman_title;
	private String header;
	private boolean isSelecte;

	public CategoryResponse() {}

	public CategoryResponse(JSONObject j) {
		if (j != null) {
			id = isNull(j.optString("id"));
			name = isNull(j.optString("name"));
			icon = isNull(j.optString("icon"));
			bg_color = isNull(j.optString("bg_color"));
			craftsman_title = isNull(j.optString("craftsman_title"));
			header = isNull(j.optString("header"));
		}
	}

	/**
	 * A null array gives an empty list. A non-object element stops parsing, and the list keeps the
	 * entries built before it.
	 */
	public static List<CategoryResponse> constructResponse(JSONArray j) {
		List<CategoryResponse> list = new ArrayList<CategoryResponse>();
		if (j != null) {
			try {
				for (int i = 0; i < j.length(); i++) {
					list.add(new CategoryResponse(new JSONObject(j.getJSONObject(i).toString())));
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * A missing colour reads as white, so Color.parseColor always gets a value.
	 */
	public String getBg_color() {
		if (TextUtils.isEmpty(bg_color) || bg_color.equals("null"))
			return "#FFFFFF";
		else
			return bg_color;
	}

	public String getCraftsman_title() {
		return craftsman_title;
	}

	/**
	 * A missing header reads as "".
	 */
	public String getHeader() {
		if (TextUtils.isEmpty(header) || header.equals("null"))
			return "";
		else
			return header;
	}

	public boolean getIsSelecte() {
		return isSelecte;
	}

	public void setIsSelecte(boolean isSelecte) {
		this.isSelecte = isSelecte;
	}

	private static String isNull(String content) {
		return content.equals("null") ? "" : content;
	}
}
