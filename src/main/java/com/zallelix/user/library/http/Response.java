package com.zallelix.user.library.http;

import org.apache.http.HttpEntity;

/**
 * One request and its reply as they pass through HttpManager and Server.
 */
public class Response {
	/**
	 * Takes the HttpMethod constants. Any value other than POST or PUT is sent as GET.
	 */
	public int httpMethod;
	public int requestCode;
	/** 1 = file upload. */
	public int requestType;
	/** The "code" of the reply; 200 is success. */
	public int code;
	/** Set by HttpManager for the server error codes it lists. */
	public int responseCode;
	public String requestUrl;
	public String error;
	public Class<?> cls;
	public HttpEntity entity;
	/** The reply body text, later its parsed "data". */
	public Object data;
}
