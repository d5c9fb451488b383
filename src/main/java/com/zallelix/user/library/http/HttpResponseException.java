package com.zallelix.user.library.http;

/**
 * A reply whose code is not one HttpManager handles.
 */
public class HttpResponseException extends Exception {

	/**
	 * Only the message is kept; there is no cause or code.
	 */
	public HttpResponseException(String message) {
		super(message);
	}
}
