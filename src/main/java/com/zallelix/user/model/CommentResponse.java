package com.zallelix.user.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One user comment on a craftsman; tag is a comma-separated list.
 */
public class CommentResponse {
	private String name;
	private String create_time;
	private String content;
	private String star_level;
	private String tag;

	public CommentResponse(JSONObject j) {
		if (j != null) {
			name = isNull(j.optString("name"));
			create_time = isNull(j.optString("create_time"));
			content = isNull(j.optString("content"));
			star_level = isNull(j.optString("star_level"));
			tag = isNull(j.optString("tag"));
		}
	}

	public String getName() {
		return name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

	/**
	 * A missing star level reads as "0".
	 */
	public String getStar_level() {
		if (TextUtils.isEmpty(star_level))
			return "0";
		else
			return star_level;
	}

	public String getTag() {
		return tag;
	}

	private static String isNull(String content) {
		return content.equals("null") ? "" : content;
	}
}
