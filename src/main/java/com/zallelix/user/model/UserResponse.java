package com.zallelix.user.model;

/**
 * Signed-in user, parsed by Gson; the field names are the server keys.
 */
public class UserResponse {
	private String id;
	private String name;
	private String token;
	private String mobile;
	private String icon;
	private String state;
	private String sex;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * A missing token reads as "", which DbConfig stores as logged out.
	 */
	public String getToken() {
		return token == null ? "" : token;
	}

	public String getMobile() {
		return mobile == null ? "" : mobile;
	}

	public String getIcon() {
		return icon;
	}

	public String getState() {
		return state;
	}

	public String getSex() {
		return sex;
	}
}
