package com.zallelix.user.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Serializable model of one shop product offered with a craftsman's answer.
 */
public class ShopResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String icon;
	private String description;
	private String price;
	private String sale_price;

	public ShopResponse(JSONObject j) {
		if (j != null) {
			id = isNull(j.optString("id"));
			name = isNull(j.optString("name"));
			icon = isNull(j.optString("icon"));
			description = isNull(j.optString("description"));
			price = isNull(j.optString("price"));
			sale_price = isNull(j.optString("sale_price"));
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * A missing sale price reads as "0".
	 */
	public String getSale_price() {
		if (TextUtils.isEmpty(sale_price))
			return "0";
		else
			return sale_price;
	}

	private static String isNull(String content) {
		return content.equals("null") ? "" : content;
	}
}
