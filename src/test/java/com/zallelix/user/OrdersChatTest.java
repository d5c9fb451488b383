/*
 * Tests the Orders tab, an order's detail screen, rating an order and the chat with its master,
 * each test working against a fresh user on the service. setUp creates and signs in that user and
 * registers its mobile as the JPush alias. order() creates an order on the service and moves it
 * through states, and messages() reads the conversation back from the service, so the tests can
 * check what the screens sent. orders() and chat() open the screens and wait until their lists
 * hold the expected number of rows; rows() reaches the chat's adapter behind the list's header
 * wrapper. Between them, push messages posted to the service must reach the open chat as new rows.
 */
package com.zallelix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.zallelix.user.TestSupport.post;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zallelix.user.adapter.ChatAdapter;
import com.zallelix.user.app.MainApplication;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.download.DownLoader;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.FileCache;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshListView;
import com.zallelix.user.model.MessageItem;
import com.zallelix.user.widget.tag.TagListView;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The Orders tab, an order's details, rating it, and the chat with its master. */
@RunWith(AppTestRunner.class)
public class OrdersChatTest {

	/**
	 * The new user's token; order() and the service reads need it to act as this user.
	 */
	private String token;

	/** A new user (so no other test's orders or pushes reach this one), signed in on the device. */
	@Before
	public void setUp() throws Exception {
		TestSupport.service();
		JsonObject user = TestSupport.newUser("小周");
		String pno = user.get("mobile").getAsString();
		token = user.get("token").getAsString();
		DbConfig db = new DbConfig(RuntimeEnvironment.getApplication());
		TestSupport.signIn(user);
		// Clears any stored request id so a leftover one does not affect this user's screens.
		db.setReqID("");
		// The user's mobile becomes the JPush alias; the callback ignores the result.
		JPushInterface.setAliasAndTags(RuntimeEnvironment.getApplication(), pno, null, (c, alias, tags) -> { });
	}


	/** A request of the category dispatched to the master: the new order's id (state 3, unpaid). */
	private String order(String specialty, String craft, String... states) throws Exception {
		// Posts a request of the given category at a fixed position, then dispatches it to master
		// craft; each extra state is then posted in turn, so order("1", "102", "4", "5") moves the
		// order to 4 and then to 5.
		String reqid = post("/app/user/reqSVC2", "token", token, "num", "1", "lng", "116.404", "lat", "39.915", "province", "北京市",
				"city", "北京市", "address", "东长安街", "client", "android", "specialty_id", specialty, "type", "1")
				.getAsJsonObject().get("order_id").getAsString();
		String id = post("/app/user/dispatchToCustomer", "token", token, "reqid", reqid, "cid", craft).getAsJsonObject().get("id").getAsString();
		for (String state : states) post("/standin/orderState", "order_id", id, "state", state);
		return id;
	}

	/** The order's messages as the service keeps them, newest first. */
	private JsonArray messages(String orderid) throws Exception {
		// Newest first, so get(0) is always the message most recently sent.
		return post("/app/public/getCoversation", "order_id", orderid).getAsJsonObject().getAsJsonArray("list");
	}


	/** Main on the Orders tab; returns the list once it holds n rows. */
	private static ListView orders(MainActivity main, int n) {
		// Clears intents started earlier so started() reads only clicks made on this tab.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.order_rb).performClick();
		TestSupport.idle(100);
		// mOrderFragment is private, so TestSupport.field reads it by reflection.
		View view = ((Fragment) TestSupport.field(main, "mOrderFragment")).getView();
		ListView list = ((PullToRefreshListView) view.findViewById(R.id.listView)).getAdapterView();
		// Requires exactly n rows, so a list holding more, for example from another user's orders,
		// fails the test.
		assertTrue(TestSupport.until(() -> list.getAdapter().getCount() == n));
		return list;
	}

	private static Intent started(Activity a, Class<?> cls) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Fails unless the next intent names cls explicitly; the intent is consumed.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The chat screen of an order, once its conversation has n rows (greeting included). */
	private static CommunicationActivity chat(String orderid, int n) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicationActivity.class).putExtra("orderid", orderid);
		CommunicationActivity a = open(CommunicationActivity.class, intent).get();
		// The count includes the greeting row, so a new chat waits for 1.
		assertTrue(TestSupport.until(() -> rows(a).getCount() == n));
		return a;
	}

	private static ChatAdapter rows(CommunicationActivity a) {
		ListView list = a.findViewById(R.id.msg_listView);
		// Header views make the ListView wrap its adapter in a HeaderViewListAdapter;
		// getWrappedAdapter returns the ChatAdapter beneath.
		return (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// A single-pointer event at (5, 5) with down time equal to event time, enough for the
		// views' touch handlers.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	@Test
	public void ordersAreListedWithStatesAndPayingLeavesThemUnpaid() throws Exception {
		// This order stays in state 3; the second is moved to state 100.
		String open = order("1", "101");
		order("2", "103", "100");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = orders(main, 2);
		// The state-100 order is row 0 and shows as cancelled, so the list puts the later order
		// first.
		View cancelled = list.getAdapter().getView(0, null, list), unpaid = list.getAdapter().getView(1, null, list);
		assertEquals("订单取消", text(cancelled, R.id.tv_order_state));
		assertEquals("成交", text(unpaid, R.id.tv_order_state));
		assertEquals("王阿姨", text(unpaid, R.id.tv_order_name));
		assertEquals(4.5f, ((RatingBar) unpaid.findViewById(R.id.app_ratingbar)).getRating(), 0.01);
		assertEquals(main.getString(R.string.undone_payments), text(unpaid, R.id.pay_status_btn));
		// an order the service lists with no price yet shows it as 待定
		((OnHttpListener) TestSupport.field(main, "mOrderFragment")).onResponse("{\"list\":[{\"id\":\"9\",\"state\":\"3\",\"pay_state\":\"0\",\"price\":null}]}", 0);
		assertEquals("待定", text(list.getAdapter().getView(2, null, list), R.id.tv_order_price));

		unpaid.findViewById(R.id.pay_status_btn).performClick();
		// Choosing the first way to pay must end with the not_pay toast, and the service must
		// still hold pay_state "0".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(TestSupport.until(() -> main.getString(R.string.not_pay).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("0", post("/app/user/getUserOrderInfo", "token", token, "orderid", open).getAsJsonObject().get("pay_state").getAsString());

		// The row's image opens the chat for that row's order.
		unpaid.findViewById(R.id.imageView).performClick();
		assertEquals(open, started(main, CommunicationActivity.class).getStringExtra("orderid"));

		cancelled.performClick();
		OrderDetailActivity detail = open(OrderDetailActivity.class, started(main, OrderDetailActivity.class)).get();
		View screen = detail.getWindow().getDecorView();
		assertTrue(TestSupport.until(() -> text(screen, R.id.tv_order_state).equals("订单取消")));
		// recover_btn on the cancelled order's details puts it back into the "成交" state.
		detail.findViewById(R.id.recover_btn).performClick();
		assertTrue(TestSupport.until(() -> text(screen, R.id.tv_order_state).equals("成交")));
	}

	@Test
	public void aFinishedOrderIsRatedFromItsDetailsAndTheListReloads() throws Exception {
		// Moving the order through states 4 and 5 makes its details show "服务完成" and offer rating.
		String id = order("1", "102", "4", "5");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = orders(main, 1);
		Object before = list.getAdapter().getItem(0);
		list.getAdapter().getView(0, null, list).performClick();
		OrderDetailActivity detail = open(OrderDetailActivity.class, started(main, OrderDetailActivity.class)).get();
		assertTrue(TestSupport.until(() -> text(detail.getWindow().getDecorView(), R.id.tv_order_state).equals("服务完成")));
		detail.findViewById(R.id.evaluation_btn).performClick();
		Intent rate = started(detail, EvaluationActivity.class);
		assertEquals(id, rate.getStringExtra("orderid"));
		// s_id carries the category id given to order(), here "1".
		assertEquals("1", rate.getStringExtra("s_id"));

		EvaluationActivity e = open(EvaluationActivity.class, rate).get();
		// The rating screen loads two tags from the service before it can be sent.
		assertTrue(TestSupport.until(() -> ((TagListView) e.findViewById(R.id.tagview)).getChildCount() == 2));
		e.findViewById(R.id.btnPayments).performClick();
		assertTrue(TestSupport.until(e::isFinishing));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// One row again, but a different object than before, shows the list was reloaded after the
		// rating.
		assertTrue(TestSupport.until(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) != before));
	}

	@Test
	public void aRatingSendsOnlyTheTickedTags() throws Exception {
		String id = order("1", "101", "4", "5");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluationActivity.class).putExtra("orderid", id).putExtra("s_id", "1");
		ActivityController<EvaluationActivity> c = open(EvaluationActivity.class, intent);
		TagListView tags = c.get().findViewById(R.id.tagview);
		assertTrue(TestSupport.until(() -> tags.getChildCount() == 2));
		View ticked = tags.getChildAt(0);
		// Ticks the first tag; the pause and resume below must drop that choice.
		ticked.performClick();
		// coming back to the screen loads the tags again, all unticked
		c.pause().resume();
		// The first tag must be a new view, not the one ticked, so the reload built fresh,
		// unticked tags.
		assertTrue(TestSupport.until(() -> tags.getChildCount() == 2 && tags.getChildAt(0) != ticked));
		tags.getChildAt(1).performClick();
		((RatingBar) c.get().findViewById(R.id.rb_bar)).setRating(4);
		c.get().findViewById(R.id.btnPayments).performClick();
		assertTrue(TestSupport.until(c.get()::isFinishing));
		JsonArray comments = post("/app/user/craftInfo", "craftid", "101").getAsJsonObject().getAsJsonArray("comments");
		// The newest comment on master 101 is last; it must carry only the second tag and the four
		// stars set here.
		JsonObject mine = comments.get(comments.size() - 1).getAsJsonObject();
		assertEquals("准时到达", mine.get("tag").getAsString());
		assertEquals("4.0", mine.get("star_level").getAsString());
	}

	@Test
	public void aTextIsSentAndTheMastersReplyArrivesByPush() throws Exception {
		String id = order("1", "101");
		CommunicationActivity a = chat(id, 1);
		assertEquals("王阿姨", text(a.getWindow().getDecorView(), R.id.tvTitle));
		((EditText) a.findViewById(R.id.msg_et)).setText("请下午来");
		// The send button shows once the box holds text.
		assertEquals(View.VISIBLE, a.findViewById(R.id.send_btn).getVisibility());
		a.findViewById(R.id.send_btn).performClick();
		assertTrue(TestSupport.until(() -> rows(a).getCount() == 2));
		// The service's newest message is the text sent, and the box is emptied.
		assertEquals("请下午来", messages(id).get(0).getAsJsonObject().get("coversation").getAsString());
		assertEquals("", text(a.getWindow().getDecorView(), R.id.msg_et));

		// The service posts the master's reply; it must arrive at the open chat as a third row
		// marked "receive".
		post("/standin/say", "order_id", id, "coversation", "好的，两点到");
		assertTrue(TestSupport.until(() -> rows(a).getCount() == 3));
		MessageItem reply = rows(a).getItem(2);
		assertEquals("receive", reply.getSent_type());
		assertEquals("好的，两点到", reply.getCoversation());

		// The phone icon dials the master's number, which starts with 1.
		a.findViewById(R.id.img_phone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertTrue(dial.getData().toString().startsWith("tel:1"));
	}

	@Test
	public void aVoiceAPictureAndALocationReachTheService() throws Exception {
		String id = order("2", "103");
		CommunicationActivity a = chat(id, 1);
		// Switches to voice input; pressing btn_audio starts a recording and releasing it sends
		// the file.
		a.findViewById(R.id.broadcast_btn).performClick();
		View talk = a.findViewById(R.id.btn_audio);
		touch(talk, MotionEvent.ACTION_DOWN);
		// the recorder writes no file here: create it as the device would
		Files.write(((File) TestSupport.field(a, "audioCachePath")).toPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		// Holds the button for 1.2 s, so the recording is long enough to be sent.
		TestSupport.idle(1200);
		touch(talk, MotionEvent.ACTION_UP);
		assertTrue(TestSupport.until(() -> rows(a).getCount() == 2));
		JsonObject voice = messages(id).get(0).getAsJsonObject();
		// msg_type "1" is a voice message; its sound_url points under the service's /files/ path.
		assertEquals("1", voice.get("msg_type").getAsString());
		assertTrue(voice.get("sound_url").getAsString().contains("/files/"));

		a.findViewById(R.id.add_btn).performClick();
		a.findViewById(R.id.take_pic).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// The camera intent names the output file in EXTRA_OUTPUT; the test writes four bytes
		// there and returns RESULT_OK as a camera would.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(TestSupport.until(() -> rows(a).getCount() == 3));
		JsonObject pic = messages(id).get(0).getAsJsonObject();
		// msg_type "2" is a picture, uploaded as a .jpg.
		assertEquals("2", pic.get("msg_type").getAsString());
		assertTrue(pic.get("pic_url").getAsString().endsWith(".jpg"));
		// a cancelled pick sends nothing (not the last picture again)
		a.findViewById(R.id.take_pic).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		TestSupport.idle(500);
		// The service still holds only the voice and picture messages, so the cancelled pick sent
		// nothing.
		assertEquals(2, messages(id).size());

		a.findViewById(R.id.choose_pos).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		SelectAddressMapActivity map = open(SelectAddressMapActivity.class, pick).get();
		ListView places = map.findViewById(R.id.listview);
		assertTrue(TestSupport.until(() -> places.getAdapter().getCount() > 1));
		// Takes the second place listed and remembers its address text for the check below.
		View place = places.getAdapter().getView(1, null, places);
		String address = text(place, R.id.info);
		place.findViewById(R.id.map_arounditem_ly).performClick();
		File png = new File(MainApplication.IMGCACHE + "/baidupos.png");
		// Deleting the old snapshot first means a non-empty file after sending can only be the new
		// one.
		png.delete();
		map.findViewById(R.id.send_btn).performClick();
		assertTrue(TestSupport.until(map::isFinishing));
		assertTrue(png.length() > 0);
		// Passes the map screen's result back to the chat as the system would.
		shadowOf(a).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertTrue(TestSupport.until(() -> rows(a).getCount() == 4));
		JsonObject place3 = messages(id).get(0).getAsJsonObject();
		// msg_type "3" is a location: a .png snapshot plus the chosen address.
		assertEquals("3", place3.get("msg_type").getAsString());
		assertTrue(place3.get("pic_url").getAsString().endsWith(".png"));
		assertEquals(address, place3.get("address").getAsString());

		// the master answers with the same clip: it is fetched to the cache, so its row plays
		String clip = voice.get("sound_url").getAsString();
		post("/standin/say", "order_id", id, "msg_type", "1", "sound", clip, "sound_time", "1");
		assertTrue(TestSupport.until(() -> rows(a).getCount() == 5));
		File cached = new File(FileCache.getsdSaveFile(a), FileCache.getFileName(clip));
		// The cached copy must reach 6 bytes, the length of the "#!AMR\n" content written for the
		// recording, so the whole clip was fetched.
		assertTrue(TestSupport.until(() -> cached.length() == 6));
		// Cleared so the null check below sees only toasts from playing.
		ShadowToast.reset();
		// it plays the cached file with one player: none made per bind, none more while it plays
		int[] players = {0};
		// Counts every MediaPlayer created from here on.
		ShadowMediaPlayer.setCreateListener((p, s) -> players[0]++);
		// Gives the cached file a 5000 ms duration so the shadow player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Binds row 4, the master's clip, to a fresh view.
		View clipRow = rows(a).getView(4, null, a.findViewById(R.id.msg_listView)).findViewById(R.id.layout_come_audio);
		touch(clipRow, MotionEvent.ACTION_DOWN);
		touch(clipRow, MotionEvent.ACTION_DOWN);
		assertNull(ShadowToast.getTextOfLatestToast());
		// Two presses, no error toast, one player, and that player playing: the clip started once,
		// and the second press made no second player.
		assertEquals(1, players[0]);
		assertTrue(((MediaPlayer) TestSupport.field(rows(a), "mediaplayer")).isPlaying());

		// a download cut off partway keeps no file, so the next one fetches the whole clip
		new DownLoader(clip + "?cut", "cut.amr", cached.getParent());
		new DownLoader(clip, "cut.amr", cached.getParent());
		// 6 bytes means the second download wrote the whole clip over nothing left by the cut one.
		assertEquals(6, new File(cached.getParent(), "cut.amr").length());
	}

	@Test
	public void anAddressRowOpensTheMapScreen() throws Exception {
		CommunicationActivity a = chat(order("1", "101"), 1);
		ListView list = a.findViewById(R.id.msg_listView);
		View greeting = rows(a).getView(0, null, list);
		// The greeting's address area opens the map screen with that place's latitude.
		greeting.findViewById(R.id.layout_come_address).performClick();
		Intent show = started(a, ShowAddressMapActivity.class);
		assertEquals("39.918", show.getExtras().getString("lat"));
		ShowAddressMapActivity m = open(ShowAddressMapActivity.class, show).get();
		// The map's markers list is private, so it is read by reflection; exactly one marker
		// stands for the address.
		assertEquals(1, ((List<?>) TestSupport.field(((MapView) m.findViewById(R.id.bmapView)).getMap(), "markers")).size());
		TestSupport.idle(300);
		m.findViewById(R.id.navigation_btn).performClick();
		Intent nav = shadowOf(m).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", nav.getPackage());
		// Navigating starts Baidu Map with the destination set to the greeting's coordinates.
		assertTrue(nav.getData().toString().contains("destination=latlng:39.918,116.409"));
	}
}
