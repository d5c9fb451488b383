package com.zallelix.user.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One option group of a category: contents is a comma-separated list, type "1" means a single
 * choice. The picked options are sent back as Gson JSON of title and contents.
 */
public class SkillResponse {
	private String title;
	private String contents;
	private String type;

	public SkillResponse() {}

	public SkillResponse(JSONObject j) {
		if (j != null) {
			title = isNull(j.optString("title"));
			contents = isNull(j.optString("contents"));
			type = isNull(j.optString("type"));
		}
	}

	/**
	 * A non-object element stops parsing, and the list keeps the entries built before it.
	 */
	public static List<SkillResponse> constructResponse(JSONArray j) {
		List<SkillResponse> list = new ArrayList<SkillResponse>();
		if (j != null) {
			try {
				for (int i = 0; i < j.length(); i++) {
					list.add(new SkillResponse(new JSONObject(j.getJSONObject(i).toString())));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getType() {
		return type;
	}

	private static String isNull(String content) {
		return content.equals("null") ? "" : content;
	}
}
