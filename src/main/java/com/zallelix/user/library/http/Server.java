/*
 * Turns a Response's method, URL and entity into an Apache HttpClient request, runs it with a
 * fresh client, and returns the same Response with the body text in data. request picks the verb,
 * uploadFile always posts, and both end in execute.
 */
package com.zallelix.user.library.http;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Sends a request and puts the reply body text into rsp.data.
 */
public class Server {

	/** GET, PUT or POST by rsp.httpMethod, with rsp.entity as the body. */
	public static Response request(Response rsp) throws IOException {
		HttpUriRequest request;
		switch (rsp.httpMethod) {
			case HttpMethod.POST:
				request = withEntity(new HttpPost(rsp.requestUrl), rsp);
				break;
			case HttpMethod.PUT:
				request = withEntity(new HttpPut(rsp.requestUrl), rsp);
				break;
			// Any method value other than POST and PUT becomes a GET, and rsp.entity is then not
			// sent.
			default:
				request = new HttpGet(rsp.requestUrl);
				break;
		}
		return execute(request, rsp);
	}

	/** POSTs the multipart rsp.entity. */
	public static Response uploadFile(Response rsp) throws IOException {
		return execute(withEntity(new HttpPost(rsp.requestUrl), rsp), rsp);
	}

	private static HttpUriRequest withEntity(HttpEntityEnclosingRequestBase request, Response rsp) {
		request.setEntity(rsp.entity);
		return request;
	}

	private static Response execute(HttpUriRequest request, Response rsp) throws IOException {
		// The client and the reply are both closed when the block ends, whether it succeeds or
		// throws IOException, so each call opens and releases its own client.
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse reply = client.execute(request)) {
			// The body is decoded as UTF-8, and a reply with no entity leaves data null; the
			// status code is not read here.
			rsp.data = reply.getEntity() == null ? null : EntityUtils.toString(reply.getEntity(), "UTF-8");
		}
		return rsp;
	}
}
