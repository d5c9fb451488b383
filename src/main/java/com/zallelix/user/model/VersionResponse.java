package com.zallelix.user.model;

/**
 * Newest app version, parsed by Gson; the field names are the server keys. size is in MB.
 */
public class VersionResponse {
	private String name;
	private String content;
	private String version_name;
	private int version_code;
	private String url;
	private String date;
	private String size;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getVersion_name() {
		return version_name;
	}

	public int getVersion_code() {
		return version_code;
	}

	public String getUrl() {
		return url;
	}

	public String getDate() {
		return date;
	}

	public String getSize() {
		return size;
	}
}
