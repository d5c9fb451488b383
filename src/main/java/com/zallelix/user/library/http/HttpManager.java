/*
 * Runs HTTP requests off the main thread and hands parsed results to one listener. The public
 * do-methods build a body or URL, then executeAsync or executeUpload packs everything into a
 * Response and starts an HttpTask. In the background, the task calls Server, reads the JSON
 * envelope's code and data, and maps failures to fixed messages. Back on the main thread, it
 * dismisses the loading dialog and calls onResponse or onFailure. The requestCode and dialog flag
 * are read when each request starts, so change them before calling the do-methods.
 */
package com.zallelix.user.library.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.zallelix.user.library.constants.BaseConstants;
import com.zallelix.user.library.utils.AsyncTaskEx;
import com.zallelix.user.library.utils.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
	@SuppressWarnings("unused")
	private static final String TAG = HttpManager.class.getSimpleName();
	private static final String UMENG_EVENT_ID = "path";

	/**
	 * These user-facing messages become Response.error and reach OnHttpListener.onFailure.
	 */
	private static final String ERROR_PARSE = "无法解析数据";
	private static final String ERROR_FAIL_CONNECTION = "网络连接不可用,请稍后重试";
	private static final String ERROR_NOT_NETWORK = "网络无连接";
	private static final String ERROR_OTHER = "出现错误了";


	/**
	 * Read when a task finishes, not when it starts, so a listener set or replaced mid-request
	 * gets that request's result.
	 */
	private OnHttpListener listener;
	/**
	 * Copied into each Response as it is queued, so addRequestCode affects only requests started
	 * afterwards.
	 */
	private int requestCode = -8802712;
	/**
	 * Read once by each new HttpTask to decide whether it shows and later dismisses the loading
	 * dialog.
	 */
	private boolean isReceiver = true;
	private Context context;

	public HttpManager(Context context) {
		this.context = context;
	}

	/**
	 * GET sends no body; its params only fill in the URL through buildURL.
	 */
	public final void doGet(String path, Class<?> cls, Object ... params) {
		statistical(path);
		executeAsync(HttpMethod.GET, buildURL(path, params), cls, null);
	}

	/**
	 * The pairs become a UTF-8 form body; a null list sends the POST with a null entity.
	 */
	public final void doPost(String path, Class<?> cls, List<NameValuePair> params) {
		statistical(path);
		executeAsync(HttpMethod.POST, path, cls, buildEntity(params));
	}

	public final void doPost(String path, Class<?> cls, JSONObject object) {
		statistical(path);
		executeAsync(HttpMethod.POST, path, cls, buildEntity(object));
	}

	public final void doPut(String path, Class<?> cls, List<NameValuePair> params) {
		statistical(path);
		executeAsync(HttpMethod.PUT, path, cls, buildEntity(params));
	}

	public final void doPut(String path, Class<?> cls, JSONObject object) {
		statistical(path);
		executeAsync(HttpMethod.PUT, path, cls, buildEntity(object));
	}

	/**
	 * Returns null when params is null or when the encoding exception is caught.
	 */
	private HttpEntity buildEntity(List<NameValuePair> params) {
		HttpEntity entity = null;
		try {

			if (params != null) {

				entity = new UrlEncodedFormEntity(params, "UTF-8");

			}
		} catch (UnsupportedEncodingException unEx) {}
		return entity;
	}

	/**
	 * The JSON text is sent as a UTF-8 StringEntity whose content type is application/json; a null
	 * object yields null.
	 */
	private HttpEntity buildEntity(JSONObject object) {
		HttpEntity entity = null;
		try {
			if (object != null) {
				entity = new StringEntity(object.toString(), "application/json", "UTF-8");
			}
		} catch (UnsupportedEncodingException unEx) {
		}
		return entity;
	}

	/**
	 * Every do-method funnels through here, so each request gets a fresh Response and HttpTask.
	 */
	private void executeAsync(int httpMethod, String path, Class<?> cls, HttpEntity entity) {
		Response rsp = new Response();
		rsp.httpMethod = httpMethod;
		rsp.requestCode = requestCode;
		rsp.requestUrl = path;
		rsp.cls = cls;
		rsp.entity = entity;
		rsp.requestType = -8802712;
		new HttpTask().execute(rsp);
	}

	/**
	 * Always POSTs the multipart entity and uses requestType 1, which sends the request to
	 * Server.uploadFile.
	 */
	public void executeUpload(String path,MultipartEntity mult,Class<?> cls) {
		statistical(path);
		Response rsp = new Response();
		rsp.httpMethod = HttpMethod.POST;
		rsp.requestCode = requestCode;
		rsp.requestUrl = path;
		rsp.cls = cls;
		rsp.entity = mult;
		// 1 marks a file upload request
		rsp.requestType = 1;
		new HttpTask().execute(rsp);
	}

	class HttpTask extends AsyncTaskEx<Response, Void, Response> {
		// the flag as the request starts, so a later unReceiverBroadcast cannot leave its dialog open
		private final boolean isReceiver = HttpManager.this.isReceiver;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is shown here and dismissed in onPostExecute with the same flag.
			if ( isReceiver ) {
				showLoadingProgressDialog(context);
			}

		}

		/**
		 * An envelope such as {"code":200,"data":"{…}"} has its data string parsed by Gson into
		 * cls. An envelope with code 404 keeps code 404, copies it to responseCode and takes the
		 * message field as error. Any other code throws, so its data string becomes the error.
		 */
		@Override
		protected Response doInBackground(Response... params) {
			Response rsp = params[0];
			try {
				switch (rsp.requestType) {
					case 1:
						rsp = Server.uploadFile(rsp);
						break;
					default:
						rsp = Server.request(rsp);
						break;
				}

				// When data is null, no parsing is done and code keeps whatever value Server left.
				if (rsp.data != null) {
					LogUtil.info(getClass(),rsp.data.toString());
					JSONObject reply = new JSONObject(rsp.data.toString());

					// With no target class, or no code field, the raw body passes through as a
					// success with code 200.
					if (rsp.cls != null && !reply.isNull("code")) {
						rsp.code = reply.getInt("code");
						rsp.data = reply.getString("data");

						if (rsp.code == 200) {
							if (rsp.cls != null) {
								Gson gson = new GsonBuilder().create();
								rsp.data = gson.fromJson(rsp.data.toString(),rsp.cls);
							}
						} else if (rsp.code == 500
								|| rsp.code == 501
								|| rsp.code == 400
								|| rsp.code == 401
								|| rsp.code == 402
								|| rsp.code == 403
								|| rsp.code == 404
								|| rsp.code == 405
								|| rsp.code == 406
								|| rsp.code == 407
								|| rsp.code == 408) {
							// Only this branch sets responseCode, so other failures report the
							// Response default to onFailure.
							rsp.responseCode = rsp.code;
							rsp.error = reply.getString("message");
						} else {
							// The cast assumes data is a String, which getString above guarantees.
							throw new HttpResponseException((String) rsp.data);
						}
					} else {
						rsp.code = 200;
					}

				}
			} catch (HttpResponseException e) {
				rsp.error = e.getMessage() == null ? ERROR_OTHER : e.getMessage();
			} catch (JsonParseException | JSONException e) {
				// JsonParseException is unchecked, so this catch must come before the
				// RuntimeException one to report a parse error.
				rsp.error = ERROR_PARSE;
			} catch (HttpHostConnectException e) {
				// HttpHostConnectException is an IOException, so its catch must precede the
				// IOException one.
				rsp.error = ERROR_NOT_NETWORK;
			} catch (IOException e) {
				rsp.error = ERROR_FAIL_CONNECTION;
			} catch (RuntimeException e) {
				rsp.error = ERROR_OTHER;
			} catch (Exception e) {
				rsp.error = ERROR_OTHER;
			}

			return rsp;
		}

		/**
		 * Success is decided only by code == 200, so a request whose data stayed null without code
		 * 200 goes to onFailure.
		 */
		@Override
		protected void onPostExecute(Response rsp) {
			super.onPostExecute(rsp);
			if ( isReceiver ) {
				dismissProgressDialog(context);
			}

			if (listener != null) {
			    if (rsp.code == 200) {
					listener.onResponse(rsp.data, rsp.requestCode);
				} else {
					if (rsp.error != null) {
						Log.e(TAG, rsp.error);
					}
					listener.onFailure(rsp.error, rsp.responseCode, rsp.requestCode);
				}
			}
		}

	}

	private void statistical(String path) {
		if (BaseConstants.PRODUCTION_MODEL) {
		}
	}

	/**
	 * Applies to all later requests until changed again.
	 */
	public void addRequestCode(int requestCode){
		this.requestCode = requestCode;
	}

	/**
	 * Stops the loading dialog for requests started after this call; tasks already running keep
	 * their own copy of the flag.
	 */
	public void unReceiverBroadcast(){
		this.isReceiver = false;
	}

	public void unReceiverBroadcast(Boolean isReceiver){
		this.isReceiver = isReceiver;
	}

	public void setListener(OnHttpListener listener) {
		this.listener = listener;
	}

	/**
	 * Passing no varargs gives an empty array, not null, so the URL still goes through
	 * UriTemplate.expand.
	 */
	public String buildURL(String url, Object ... params) {
		if ( params != null ) {
			UriTemplate template = new UriTemplate(url);
			URI uri = template.expand( params);
			url = uri.toString();
		}
		return url;
	}
}
