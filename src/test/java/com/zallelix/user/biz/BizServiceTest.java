/*
 * Checks UserBiz, TradeBiz and HttpManager against a live HTTP service. Each test registers one
 * Reply as the listener, fires a request and blocks in Reply.await until onResponse or onFailure
 * has run, then reads the stored values. Two tests use servers of their own: a free port that
 * nothing listens on, to get a refused connection, and a JDK HttpServer that captures the content
 * type and body of a JSON post.
 */
package com.zallelix.user.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallelix.user.AppTestRunner;
import com.zallelix.user.TestSupport;
import com.zallelix.user.library.http.HttpManager;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.model.UserResponse;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The biz classes and HttpManager against the running stand-in web service. */
@RunWith(AppTestRunner.class)
public class BizServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance per test, so each test gets a fresh Reply and no result
	 * carries over.
	 */
	private final Reply reply = new Reply();

	@Before
	public void setUp() {
		TestSupport.service();
	}

	@Test
	public void signInGivesTheTypedUser() {
		UserBiz biz = new UserBiz(context);
		biz.setHttpListener(reply);
		biz.login("13800000000", "123456");
		UserResponse user = (UserResponse) reply.await().data;
		assertEquals("测试用户", user.getName());
		assertEquals("13800000000", user.getMobile());
		assertFalse(user.getToken().isEmpty());
	}

	@Test
	public void aListReachesOnResponseAsText() throws Exception {
		TradeBiz biz = new TradeBiz(context);
		biz.setHttpListener(reply);
		biz.getCategory();
		// A list reply reaches onResponse as raw JSON text, not as a typed model like the sign-in
		// reply, so it is parsed here.
		JSONArray categories = new JSONArray((String) reply.await().data);
		assertEquals("家政保洁", categories.getJSONObject(0).getString("name"));
	}

	@Test
	public void anErrorCodeReachesOnFailureWithTheServersMessage() {
		UserBiz biz = new UserBiz(context);
		biz.setHttpListener(reply);
		// The request code set here travels with the call and comes back in onFailure's
		// requestCode.
		biz.addRequestCode(7);
		biz.login("13800000000", "wrong1");
		reply.await();
		assertEquals("密码错误", reply.message);
		assertEquals(403, reply.code);
		assertEquals(7, reply.requestCode);
	}

	@Test
	public void noServerListeningFailsWithNoNetwork() throws Exception {
		int port;
		// Port 0 asks the system for a free port; closing the socket at once leaves nothing
		// listening there, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		HttpManager http = new HttpManager(context);
		http.setListener(reply);
		http.doPost("http://127.0.0.1:" + port + "/app/user/speciallist", String.class, new ArrayList<NameValuePair>());
		reply.await();
		assertEquals("网络无连接", reply.message);
		// A failure without any HTTP response reports code 0 instead of a status.
		assertEquals(0, reply.code);
	}

	@Test
	public void aJsonPostGoesOutAsUtf8Json() throws Exception {
		String[] got = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			got[0] = ex.getRequestHeaders().getFirst("Content-Type");
			got[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A length of -1 sends a 200 with no body; only the captured request matters here.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		HttpManager http = new HttpManager(context);
		http.setListener(reply);
		http.doPost("http://127.0.0.1:" + server.getAddress().getPort() + "/", String.class, new JSONObject().put("name", "张三"));
		reply.await();
		// The server stops only after the reply, so the handler has already filled got.
		server.stop(0);
		assertEquals("application/json; charset=UTF-8", got[0]);
		assertEquals("张三", new JSONObject(got[1]).getString("name"));
	}

	private static class Reply implements OnHttpListener {
		Object data;
		String message;
		int code, requestCode;
		/**
		 * The callbacks set done and TestSupport.until polls it; await returns this so the caller
		 * can read data in one expression.
		 */
		boolean done;

		@Override
		public void onResponse(Object data, int requestCode) {
			this.data = data;
			this.requestCode = requestCode;
			done = true;
		}

		@Override
		public void onFailure(String message, int responseCode, int requestCode) {
			this.message = message;
			this.code = responseCode;
			this.requestCode = requestCode;
			done = true;
		}

		Reply await() {
			assertTrue("no reply", TestSupport.until(() -> done));
			return this;
		}
	}
}
