/*
 * Receives each finished HttpManager request's parsed data or its failure details.
 */
package com.zallelix.user.library.http;

public interface OnHttpListener {
	void onResponse(Object data, int requestCode);

	void onFailure(String message, int responseCode, int requestCode);

}
