/*
 * Drives the app's request flow through Robolectric against the service that TestSupport.service
 * prepares. Each test creates a request through reqSVC2 and makes masters answer it by posting to
 * /standin/answer. It then opens WaitMasterActivity, ChooseMasterActivity, OrderConfirmActivity or
 * MainActivity with the extras the app passes along. The helpers start activities and then wait
 * for the next started activity or for a bound list row, so assertions run only after asynchronous
 * replies and pushes have landed. The reqid kept in DbConfig is the state shared between screens:
 * tests set it before opening some screens and check that choosing or cancelling leaves it empty.
 */
package com.zallelix.user;

import static org.junit.Assert.assertEquals;
import static com.zallelix.user.TestSupport.post;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshListView;
import com.zallelix.user.model.CategoryResponse;

import cn.jpush.android.api.JPushInterface;

import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Waiting for masters, choosing one, a shop's products, pushes, and the pending request resumed at start. */
@RunWith(AppTestRunner.class)
public class WaitChooseTest {

	/**
	 * Application context used for DbConfig, for system services (notifications, activity manager)
	 * and for string resources.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private DbConfig db;
	/**
	 * Session token of the user made in setUp; it is sent with every direct call to the service.
	 */
	private String token;

	/** A new user (so no other test's pushes reach this one), signed in on the device. */
	@Before
	public void setUp() throws Exception {
		TestSupport.service();
		JsonObject user = TestSupport.newUser("小李");
		token = user.get("token").getAsString();
		db = new DbConfig(app);
		TestSupport.signIn(user);
		// Starts each test with no pending request stored; the last test shows that MainActivity
		// resumes the choosing screen when a reqid is kept.
		db.setReqID("");
	}


	/** A request of the category as GenerateOrderActivity sends it; returns its reqid. */
	private String request(String specialty) throws Exception {
		// Posts the fields the request form sends: one worker, a fixed 北京 position and type 1. The
		// tests pair specialty ids 1 to 4 with the category names they pass to extras. The
		// response's order_id serves as the reqid.
		return post("/app/user/reqSVC2", "token", token, "num", "1", "lng", "116.404", "lat", "39.915", "province", "北京市",
				"city", "北京市", "address", "东长安街", "client", "android", "specialty_id", specialty, "type", "1")
				.getAsJsonObject().get("order_id").getAsString();
	}

	/**
	 * The CategoryResponse carries only a name and a craftsman_title; the title is what the
	 * waiting screen puts in its heading, as in "等待保洁阿姨抢单" below.
	 */
	private static Bundle extras(String reqid, String name, String title) throws Exception {
		CategoryResponse category = new CategoryResponse(new JSONObject().put("name", name).put("craftsman_title", title));
		Bundle b = new Bundle();
		b.putString("reqid", reqid);
		b.putString("sendNum", "2");
		b.putSerializable("categoryrsp", category);
		return b;
	}

	private static <T extends Activity> T open(Class<T> cls, Bundle extras) {
		// setup() runs create, start, resume and makes the window visible, so views can be found
		// and clicked at once.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras)).setup().get();
	}

	/** Runs the looper until a's next started activity is cls; returns its intent. */
	private static Intent started(Activity a, Class<?> cls) {
		// A one-element array lets the lambda keep what it found. The null check stops a second
		// call once an intent is taken, because getNextStartedActivity removes it from the queue.
		Intent[] next = new Intent[1];
		assertTrue(TestSupport.until(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		// Comparing class names makes a wrong next activity fail with both names shown.
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The responders' list, with its first row bound. */
	private static View firstRow(ChooseMasterActivity a) {
		// PullToRefreshListView wraps the real ListView; getAdapterView gives the inner list whose
		// adapter holds the responders.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView)).getAdapterView();
		// Exactly one responder is expected, so an extra answer left over would make this wait
		// fail.
		assertTrue(TestSupport.until(() -> list.getAdapter().getCount() == 1));
		// Binding with a null convertView inflates a fresh row, which tests can read and click
		// outside the list's layout.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void pollingSeesAMasterAnswerAndOpensTheChoice() throws Exception {
		String reqid = request("1");
		db.setReqID(reqid);
		WaitMasterActivity a = open(WaitMasterActivity.class, extras(reqid, "家政保洁", "保洁阿姨"));
		assertEquals("等待保洁阿姨抢单", text(a, R.id.tvTitle));
		assertTrue(TestSupport.until(() -> text(a, R.id.tv_job_two).equals("已经将需求广播给了2个服务者")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.wait_master_head2_ly).getVisibility());
		assertEquals("刘阿姨", text(a, R.id.wait_master_head2_tx));
		assertEquals(View.GONE, a.findViewById(R.id.wait_master_head3_ly).getVisibility());

		// No push alias is set in this test, so the move to the choosing screen is expected from
		// the waiting screen's own polling.
		post("/standin/answer", "reqid", reqid, "craftid", "102", "price", "80");
		Intent choose = started(a, ChooseMasterActivity.class);
		assertEquals(reqid, choose.getStringExtra("reqid"));
		assertTrue(a.isFinishing());
		// The choosing screen is opened with the very extras the waiting screen sent, and its
		// first row shows the same master name as the waiting head.
		assertEquals("刘阿姨", text(firstRow(open(ChooseMasterActivity.class, choose.getExtras())), R.id.tv_name));
	}

	@Test
	public void aPushedAnswerReachesTheWaitingScreenAndItsNotificationOpensOrders() throws Exception {
		// Setting the alias to the user's mobile makes JPushInterface fetch this user's pushes
		// once a second; the callback's answer is ignored.
		JPushInterface.setAliasAndTags(app, db.getUserMobile(), null, (code, alias, tags) -> { });
		String reqid = request("1");
		WaitMasterActivity a = open(WaitMasterActivity.class, extras(reqid, "家政保洁", "保洁阿姨"));
		post("/standin/answer", "reqid", reqid, "craftid", "101");
		Intent choose = started(a, ChooseMasterActivity.class);
		// only the 705 handler stores the request and its category
		assertTrue(TestSupport.until(() -> reqid.equals(db.getReqID())));
		assertEquals("家政保洁", db.getCatalogNAME());
		// a later answer reloads the list on top
		ChooseMasterActivity c = open(ChooseMasterActivity.class, choose.getExtras());
		firstRow(c);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = c.getComponentName();
		// Makes the activity manager report c as the top activity of the running task, so push
		// handling finds the choosing screen in front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		post("/standin/answer", "reqid", reqid, "craftid", "102");
		ListView list = ((PullToRefreshListView) c.findViewById(R.id.listView)).getAdapterView();
		// Two rows: craftid 101 from the first answer and 102 from this one.
		assertTrue(TestSupport.until(() -> list.getAdapter().getCount() == 2));

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertTrue(shadowOf(n).getContentText().toString().endsWith("响应了您的需求"));
		// Sending the content intent broadcasts ACTION_NOTIFICATION_OPENED; idle(100) lets the
		// app's receiver start MainActivity.
		n.contentIntent.send();
		TestSupport.idle(100);
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("StartService", main.getStringExtra("orderPage"));
		// Clearing the reqid keeps MainActivity from resuming the choosing screen at start, so the
		// orders page requested by the extra is what shows.
		db.setReqID("");
		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertTrue(m.findViewById(R.id.order_rb).isSelected());
	}

	@Test
	public void dispatchingMakesTheOrderAndOpensTheChat() throws Exception {
		String reqid = request("2");
		WaitMasterActivity a = open(WaitMasterActivity.class, extras(reqid, "开锁换锁", "开锁师傅"));
		a.findViewById(R.id.btn_dispath).performClick();
		String orderid = started(a, CommunicationActivity.class).getStringExtra("orderid");
		// Dispatching yields a new order id, unlike the shop test, where the order keeps the
		// reqid.
		assertFalse(orderid.equals(reqid));
		assertEquals("3", post("/app/user/chkREQ", "token", token, "reqid", reqid).getAsJsonObject().get("state").getAsString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void choosingAMasterOpensTheChat() throws Exception {
		String reqid = request("1");
		post("/standin/answer", "reqid", reqid, "craftid", "101", "price", "90");
		db.setReqID(reqid);
		ChooseMasterActivity a = open(ChooseMasterActivity.class, extras(reqid, "家政保洁", "保洁阿姨"));
		View row = firstRow(a);
		assertEquals("90 元", text(row, R.id.tv_choose_price));
		// started consumes the detail intent, so the later call to started sees only the chat that
		// the order button opens.
		row.findViewById(R.id.master_info_ll).performClick();
		assertEquals("101", started(a, MasterDetailActivity.class).getStringExtra("craftid"));

		row.findViewById(R.id.btnGenerateOrder).performClick();
		assertFalse(started(a, CommunicationActivity.class).getStringExtra("orderid").isEmpty());
		assertEquals("", db.getReqID());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aShopNeedsAPickedProductAndItsPaymentStaysUnpaid() throws Exception {
		String reqid = request("4");
		post("/standin/answer", "reqid", reqid, "craftid", "106", "products", "1,2");
		db.setReqID(reqid);
		ChooseMasterActivity a = open(ChooseMasterActivity.class, extras(reqid, "送水送餐", "店家"));
		View row = firstRow(a);
		row.findViewById(R.id.btnGenerateOrder).performClick();
		// Without a picked product the button only toasts; nothing is started.
		assertEquals(app.getString(R.string.need_choose_product), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		ViewGroup products = row.findViewById(R.id.layout_shop_product);
		// Child 2 of the product layout is picked; the row's price then shows 36 元.
		products.getChildAt(2).findViewById(R.id.master_info_ll).performClick();
		assertEquals("36 元", text(row, R.id.tvPirce));
		// the row bound again, as after scrolling away and back, keeps the pick
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView)).getAdapterView();
		// Passing the row as convertView gives the same view back. The price still reading 36 元
		// afterwards shows that the pick is kept outside the view.
		assertEquals(row, list.getAdapter().getView(0, row, list));
		assertEquals("36 元", text(row, R.id.tvPirce));
		row.findViewById(R.id.btnGenerateOrder).performClick();
		OrderConfirmActivity confirm = open(OrderConfirmActivity.class, started(a, OrderConfirmActivity.class).getExtras());
		assertEquals("老街水站", text(confirm, R.id.tv_name));
		assertEquals("36 元", text(confirm, R.id.tvPirce));
		confirm.findViewById(R.id.btnPayments).performClick();
		assertTrue(TestSupport.until(() -> app.getString(R.string.not_pay).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(confirm.isFinishing());
		// the order of the picked product waits unpaid in the Orders tab
		JsonObject order = post("/app/user/getUserOrder", "token", token).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(reqid, order.get("order_id").getAsString());
		assertEquals("0", order.get("pay_state").getAsString());
		assertEquals(36.0, order.get("price").getAsDouble(), 0);
	}

	@Test
	public void cancellingARequestClosesTheWaitingAndTheChoosingScreens() throws Exception {
		// The controller is kept so the test can destroy the activity later.
		ActivityController<WaitMasterActivity> wc = Robolectric.buildActivity(WaitMasterActivity.class,
				new Intent(app, WaitMasterActivity.class).putExtras(extras(request("3"), "家电维修", "维修师傅"))).setup();
		WaitMasterActivity w = wc.get();
		w.findViewById(R.id.quit).performClick();
		assertTrue(TestSupport.until(w::isFinishing));
		assertEquals("成功取消服务请求", ShadowToast.getTextOfLatestToast());
		// once destroyed, the banner task no longer reposts itself
		wc.destroy();
		// mHandler and mPollTask are private, so they are read by reflection.
		assertFalse(((Handler) TestSupport.field(w, "mHandler")).hasCallbacks((Runnable) TestSupport.field(w, "mPollTask")));

		String reqid = request("3");
		post("/standin/answer", "reqid", reqid, "craftid", "104");
		db.setReqID(reqid);
		ChooseMasterActivity c = open(ChooseMasterActivity.class, extras(reqid, "家电维修", "维修师傅"));
		firstRow(c);
		c.findViewById(R.id.quit).performClick();
		assertTrue(TestSupport.until(c::isFinishing));
		assertEquals("", db.getReqID());
		assertEquals("100", post("/app/user/chkREQ", "token", token, "reqid", reqid).getAsJsonObject().get("state").getAsString());
	}

	@Test
	public void theClosedRequestsPushClosesTheChoosingScreen() throws Exception {
		// Without the alias no pushes are fetched, and the choosing screen would never receive the
		// closing push.
		JPushInterface.setAliasAndTags(app, db.getUserMobile(), null, (code, alias, tags) -> { });
		String reqid = request("3");
		post("/standin/answer", "reqid", reqid, "craftid", "104");
		db.setReqID(reqid);
		ChooseMasterActivity c = open(ChooseMasterActivity.class, extras(reqid, "家电维修", "维修师傅"));
		firstRow(c);
		// the master is chosen elsewhere (another device of the user): the service pushes 716
		post("/app/user/choose", "token", token, "reqid", reqid, "craftid", "104");
		assertTrue(TestSupport.until(c::isFinishing));
	}

	@Test
	public void aPendingRequestWithAnswersIsResumedAtStart() throws Exception {
		String reqid = request("3");
		post("/standin/answer", "reqid", reqid, "craftid", "105");
		db.setReqID(reqid);
		// The intent has no extras. Only the stored reqid, with an answer already posted, leads
		// MainActivity to open ChooseMasterActivity, and the category in its extras must come from
		// the request itself.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent choose = started(main, ChooseMasterActivity.class);
		assertEquals(reqid, choose.getStringExtra("reqid"));
		assertEquals("家电维修", ((CategoryResponse) choose.getSerializableExtra("categoryrsp")).getName());
	}
}
