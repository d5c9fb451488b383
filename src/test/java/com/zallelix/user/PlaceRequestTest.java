/*
 * Covers placing a service request: choosing options and typing a note, recording a voice note,
 * booking a time, moving the position by keyword search, the master list with its three sort
 * orders and paging, a master's page, and appointments. setUp signs in a fixed user directly
 * through DbConfig and fixes the device position, so every screen starts located at one address.
 * order() goes from Home's category grid to a located order screen. book() runs the booking screen
 * and forwards its result. stored() reads back from the service the request a screen sent, so
 * tests can compare fields with what was entered. The view helpers search trees for texts and
 * names, and started() skips unrelated intents until the expected screen opens.
 */
package com.zallelix.user;

import static org.junit.Assert.assertEquals;
import static com.zallelix.user.TestSupport.post;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.zallelix.user.db.DbConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Placing a request: options and notes, booking a time, changing the position, the master list and a master's page. */
@RunWith(AppTestRunner.class)
public class PlaceRequestTest {

	/**
	 * The signed-in user's mobile; booked and appointment requests must carry it as tel.
	 */
	private static final String MOBILE = "13800000000";
	private String token;

	@Before
	public void setUp() {
		TestSupport.service();
		// Signs in through the service, then writes the id, mobile and token into DbConfig as the
		// app would after a login.
		JsonObject user = post("/app/public/sign", "pno", MOBILE, "pwd", "123456", "tp", "user").getAsJsonObject();
		token = user.get("token").getAsString();
		DbConfig db = new DbConfig(RuntimeEnvironment.getApplication());
		// Marks the app as run before, so its first-run path does not start.
		db.setIsFirst(false);
		db.setReqID("");
		db.setUserId(user.get("id").getAsString());
		db.setUserMobile(MOBILE);
		db.setToken(token);
		// Fixes the position the location client reports, so the location label and the map centre
		// start on this address.
		LocationClient.setPosition(39.915, 116.404, "北京市", "北京市", "东城区", "东长安街", "北京市东城区东长安街");
	}

	@Test
	public void requestWithOptionsAndTypedNoteOpensWaitMaster() throws IOException {
		GenerateOrderActivity a = order("家政保洁");
		// Two markers are shown around the position on the map.
		assertEquals("北京市东城区东长安街", text(a, R.id.tv_location));
		assertEquals(2, markers(a));
		// a recording too short is dropped, not sent
		touch(a.findViewById(R.id.btnSave), MotionEvent.ACTION_DOWN, 5);
		// A one-byte file with no time held between down and up: the toast below is the
		// short-recording refusal.
		Files.write(((File) TestSupport.field(a, "audioCachePath")).toPath(), new byte[] {1});
		touch(a.findViewById(R.id.btnSave), MotionEvent.ACTION_UP, 5);
		assertEquals("录音时间太短！", ShadowToast.getTextOfLatestToast());
		// Switches to typed input for the note.
		a.findViewById(R.id.img_key).performClick();
		((EditText) a.findViewById(R.id.msg_et)).setText("请带清洁剂");
		a.findViewById(R.id.send_btn).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		LinearLayout groups = pop.findViewById(R.id.layout_require_tag);
		// The options popup loads two groups of tags from the service.
		assertTrue(TestSupport.until(() -> groups.getChildCount() == 2));
		// single choice: the second pick replaces the first; multiple: a second tap takes a tag back
		for (String tag : new String[] {"50平以下", "50-100平"}) find(groups.getChildAt(0), tag).performClick();
		// In the second group the first tag is tapped twice, so only the second stays chosen; the
		// options JSON below shows one pick for each group.
		for (String tag : new String[] {"擦玻璃", "厨房", "擦玻璃"}) find(groups.getChildAt(1), tag).performClick();
		pop.findViewById(R.id.btnSend).performClick();

		String reqid = started(a, WaitMasterActivity.class).getStringExtra("reqid");
		// The request id passed to WaitMasterActivity is also stored in DbConfig.
		assertEquals(reqid, new DbConfig(a).getReqID());
		JsonObject req = stored(reqid);
		assertEquals("[{\"title\":\"面积\",\"contents\":\"50-100平\"},{\"title\":\"项目\",\"contents\":\"厨房\"}]", s(req, "options"));
		assertEquals("请带清洁剂", s(req, "user_msg"));
		// Type "1" is a request for now, so booktime and sound_time are missing or empty.
		assertEquals("1", s(req, "type"));
		assertEquals("", s(req, "booktime"));
		assertEquals("", s(req, "sound_time"));
	}

	@Test
	public void bookedRequestKeepsTimeAndPhoneWithAndWithoutVoice() throws IOException {
		JsonObject req = book(order("家政保洁"), false);
		// A booking without a voice note sends no sound_time.
		assertEquals("", s(req, "sound_time"));

		GenerateOrderActivity a = order("家政保洁");
		View save = a.findViewById(R.id.btnSave);
		touch(save, MotionEvent.ACTION_DOWN, 5);
		// the recorder writes no file here: create it as the device would
		File sound = (File) TestSupport.field(a, "audioCachePath");
		Files.write(sound.toPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		// Holding 1.2 s gives a one-second recording; the options popup then shows and the booked
		// request carries sound_time "1".
		TestSupport.idle(1200);
		touch(save, MotionEvent.ACTION_UP, 5);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		req = book(a, true);
		assertEquals("1", s(req, "sound_time"));
	}

	@Test
	public void bookingTimeChecks() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookTimeActivity.class).putExtra("adr", "东长安街");
		BookTimeActivity b = Robolectric.buildActivity(BookTimeActivity.class, intent).setup().get();
		// The booking screen fills in the signed-in user's number.
		assertEquals(MOBILE, text(b, R.id.book_booktel_et));
		b.findViewById(R.id.book_book_btn).performClick();
		// Booking before a time is picked only shows a toast.
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());

		b.findViewById(R.id.book_booktime_btn).performClick();
		b.findViewById(R.id.book_time_confirm_btn).performClick();
		String time = text(b, R.id.book_booktime_btn);
		// Confirming the picker untouched gives its default time, ending at 11:30.
		assertTrue(time, time.endsWith(" 11:30"));
		((EditText) b.findViewById(R.id.book_booktel_et)).setText("1380000");
		b.findViewById(R.id.book_book_btn).performClick();
		assertEquals(b.getString(R.string.faild_register_pattern_phone), ShadowToast.getTextOfLatestToast());
		assertFalse(b.isFinishing());

		// today 00:00 has passed (unless it is just midnight)
		b.findViewById(R.id.book_booktime_btn).performClick();
		for (int id : new int[] {R.id.book_time1_pk, R.id.book_time2_pk, R.id.book_time3_pk}) {
			View picker = b.findViewById(id);
			long t = SystemClock.uptimeMillis();
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			// Drags each picker a long way down (y from 10 to 5000) so it settles on its top
			// value; computeScroll then finishes the scroll.
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 5000, 0));
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 5000, 0));
			TestSupport.idle(500);
			picker.computeScroll();
		}
		b.findViewById(R.id.book_time_confirm_btn).performClick();
		assertEquals("请选择正确时间", ShadowToast.getTextOfLatestToast());
		// The refused time leaves the earlier one on the button.
		assertEquals(time, text(b, R.id.book_booktime_btn));
	}

	@Test
	public void keywordSearchRecentresTheMap() {
		GenerateOrderActivity a = order("家政保洁");
		a.findViewById(R.id.btn_change_point).performClick();
		ShadowActivity.IntentForResult toSearch = shadowOf(a).getNextStartedActivityForResult();
		SeachLocationActivity search = Robolectric.buildActivity(SeachLocationActivity.class, toSearch.intent).setup().get();
		((EditText) search.findViewById(R.id.location_et)).setText("王府井");
		search.findViewById(R.id.btnSend).performClick();
		ShadowActivity.IntentForResult toSelect = shadowOf(search).getNextStartedActivityForResult();
		assertEquals("王府井", toSelect.intent.getStringExtra("keyword"));
		SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, toSelect.intent).setup().get();
		assertTrue(TestSupport.until(() -> find(select.getWindow().getDecorView(), "王府井百货大楼") != null));
		((View) find(select.getWindow().getDecorView(), "王府井百货大楼").getParent()).performClick();
		assertTrue(select.isFinishing());
		// Each result is passed back by hand, select to search and search to the order screen, as
		// the system would.
		shadowOf(search).receiveResult(toSelect.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertTrue(search.isFinishing());
		shadowOf(a).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

		assertTrue(TestSupport.until(() -> "北京市东城区王府井大街255号".equals(text(a, R.id.tv_location))));
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		// The map centre moves to the chosen place within 1e-6 degrees.
		assertEquals(39.9149, map.getMapStatus().target.latitude, 1e-6);
		assertEquals(116.4110, map.getMapStatus().target.longitude, 1e-6);
	}

	@Test
	@Config(qualifiers = "h1000dp") // all three rows shown, so the list is at its end and pulls up
	public void masterListSortsThreeWaysAndPagesThenOpensAMaster() {
		GenerateOrderActivity a = order("家政保洁");
		a.findViewById(R.id.go_list_btn).performClick();
		MasterListActivity list = Robolectric.buildActivity(MasterListActivity.class, started(a, MasterListActivity.class)).setup().get();
		ViewPager pager = list.findViewById(R.id.viewPager);
		assertEquals(0, pager.getCurrentItem());
		// Pages 0 and 1 load when the list opens; page 2 loads only once the price tab is chosen.
		assertTrue(TestSupport.until(() -> names(pager, 0).size() == 3 && names(pager, 1).size() == 3));
		assertEquals(List.of("王阿姨", "刘阿姨", "赵阿姨"), names(pager, 0));
		assertEquals(List.of("刘阿姨", "赵阿姨", "王阿姨"), names(pager, 1));
		list.findViewById(R.id.price_rl).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(TestSupport.until(() -> names(pager, 2).size() == 3));
		assertEquals(List.of("赵阿姨", "刘阿姨", "王阿姨"), names(pager, 2));

		// pull up: the next page starts after the rows shown, so nothing is repeated
		View price = page(pager, 2);
		int broadcasts = broadcasts();
		long t = SystemClock.uptimeMillis();
		price.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		// Dragging from y 300 to y 50 pulls up by 250 pixels, which asks for the next page.
		price.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 50, 0));
		price.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 50, 0));
		// the next page's request broadcasts the loading state as it starts and as it ends
		assertTrue(TestSupport.until(() -> broadcasts() >= broadcasts + 2));
		// The same three names afterwards show the next page repeated none of the rows already
		// shown.
		assertEquals(List.of("赵阿姨", "刘阿姨", "王阿姨"), names(pager, 2));

		((View) find(page(pager, 2), "王阿姨").getParent().getParent()).performClick();
		MasterDetailActivity detail = Robolectric.buildActivity(MasterDetailActivity.class, started(list, MasterDetailActivity.class)).setup().get();
		assertTrue(TestSupport.until(() -> "王阿姨".equals(text(detail, R.id.tvTitle))));
		assertEquals("80", text(detail, R.id.price_text));
		assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.app_ratingbar)).getRating(), 0.01);
		detail.findViewById(R.id.evaluation_btn).performClick();
		// Choosing the reviews tab selects its button and lists the comments, each with its tags.
		assertTrue(detail.findViewById(R.id.evaluation_btn).isSelected());
		View comment = find(detail.getWindow().getDecorView(), "打扫得很干净");
		assertNotNull(comment);
		ViewGroup tags = ((View) comment.getParent()).findViewById(R.id.tagview);
		assertEquals(2, tags.getChildCount());
		assertEquals("干净利落", ((TextView) tags.getChildAt(0)).getText().toString());
	}

	@Test
	public void aFailedMasterListEndsItsRefreshAndSaysWhy() {
		// opened before the position is known, so the service refuses the lists
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterListActivity.class).putExtra("lon", "").putExtra("lat", "");
		MasterListActivity list = Robolectric.buildActivity(MasterListActivity.class, intent).setup().get();
		// The service's refusal text is shown as a toast.
		assertTrue(TestSupport.until(() -> "缺少参数latitude".equals(ShadowToast.getTextOfLatestToast())));
		// Lets the first refusals settle, so the toast count below starts after them.
		TestSupport.idle(500);
		int toasts = ShadowToast.shownToastCount();
		ViewGroup distance = page(list.findViewById(R.id.viewPager), 0).findViewById(R.id.listView);
		touch(distance, MotionEvent.ACTION_DOWN, 50);
		touch(distance, MotionEvent.ACTION_MOVE, 200);
		touch(distance, MotionEvent.ACTION_MOVE, 300);
		// Pulling down from y 50 to 300 refreshes the distance list and shows its header.
		touch(distance, MotionEvent.ACTION_UP, 300);
		View header = distance.getChildAt(0);
		assertEquals(View.VISIBLE, header.getVisibility());
		// The failed refresh must hide the header again and show a new toast.
		assertTrue(TestSupport.until(() -> header.getVisibility() == View.GONE && ShadowToast.shownToastCount() > toasts));
	}

	@Test
	public void appointmentGoesToWaitMaster() {
		AppointmentActivity a = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
		// The button becomes enabled once the screen has loaded.
		assertTrue(TestSupport.until(() -> a.findViewById(R.id.choose_btn).isEnabled()));
		a.findViewById(R.id.choose_btn).performClick();
		assertEquals("请选择服务时间", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.m_time_ex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		String time = text(a, R.id.m_time_ex);
		a.findViewById(R.id.choose_btn).performClick();
		JsonObject req = stored(started(a, WaitMasterActivity.class).getStringExtra("reqid"));
		// The request carries the time shown on the screen and, by default, the user's own number.
		assertEquals(time, s(req, "booktime"));
		assertEquals(MOBILE, s(req, "tel"));
		// a friend's order carries the number typed in the friend form
		a.findViewById(R.id.app_friend_btn).performClick();
		((EditText) a.findViewById(R.id.phone_number)).setText("13900001234");
		a.findViewById(R.id.choose_btn).performClick();
		assertEquals("13900001234", s(stored(started(a, WaitMasterActivity.class).getStringExtra("reqid")), "tel"));
	}

	/** Home → the category's cell → the order screen, located, with the masters near. */
	private GenerateOrderActivity order(String category) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the category grid to show this category's name.
		assertTrue(TestSupport.until(() -> find(main.findViewById(R.id.gv_category), category) != null));
		View cell = ((View) find(main.findViewById(R.id.gv_category), category).getParent()).findViewById(R.id.home_appointment_rl);
		// The cell is touched with down and up events instead of performClick, because it opens
		// the order screen from its touch handling.
		touch(cell, MotionEvent.ACTION_DOWN, 5);
		touch(cell, MotionEvent.ACTION_UP, 5);
		GenerateOrderActivity a = Robolectric.buildActivity(GenerateOrderActivity.class, started(main, GenerateOrderActivity.class)).setup().get();
		// The order screen is ready once recording is enabled and at least one master marker is on
		// the map.
		assertTrue(TestSupport.until(() -> a.findViewById(R.id.btnSave).isEnabled() && markers(a) > 0));
		return a;
	}

	/** Booking mode → BookTimeActivity (tomorrow 11:30, the user's phone) → the request as stored. */
	private JsonObject book(GenerateOrderActivity a, boolean voice) {
		// Switches the order screen to booking; the idle lets the switch settle before the time
		// row is tapped.
		a.findViewById(R.id.change_lift_img).performClick();
		TestSupport.idle(600);
		a.findViewById(R.id.map_task_tx).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The booking screen is given the address shown on the order screen.
		assertEquals("北京市东城区东长安街", r.intent.getStringExtra("adr"));
		BookTimeActivity b = Robolectric.buildActivity(BookTimeActivity.class, r.intent).setup().get();
		b.findViewById(R.id.book_booktime_btn).performClick();
		b.findViewById(R.id.book_time_confirm_btn).performClick();
		String time = text(b, R.id.book_booktime_btn);
		b.findViewById(R.id.book_book_btn).performClick();
		// Forwards the booking result to the order screen, which then sends a type "2" request.
		shadowOf(a).receiveResult(r.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		JsonObject req = stored(started(a, WaitMasterActivity.class).getStringExtra("reqid"));
		assertEquals("2", s(req, "type"));
		assertEquals(time, s(req, "booktime"));
		assertEquals(MOBILE, s(req, "tel"));
		return req;
	}

	/** The request as the service keeps it, read back through the order it is dispatched into. */
	private JsonObject stored(String reqid) {
		// Dispatching the request with an empty master id yields an order id, through which the
		// request itself can be read back.
		JsonObject state = post("/app/user/dispatchToCustomer", "reqid", reqid, "cid", "", "token", token).getAsJsonObject();
		return post("/app/user/getUserOrderInfo", "orderid", state.get("id").getAsString(), "order_id", reqid, "token", token)
				.getAsJsonObject().getAsJsonObject("request");
	}


	private static Intent started(Activity a, Class<?> cls) {
		assertTrue(TestSupport.until(() -> {
			// Peeks without consuming; an intent for another screen is discarded, and the matching
			// one is only taken after the wait ends.
			Intent i = shadowOf(a).peekNextStartedActivity();
			if (i != null && !i.getComponent().getClassName().equals(cls.getName())) shadowOf(a).getNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(cls.getName());
		}));
		return shadowOf(a).getNextStartedActivity();
	}

	/** The page view of a master list tab and the names its rows show. */
	private static View page(ViewPager pager, int index) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are laid out side by side, so page i starts at i times the pager's width: with
			// a width of 480, page 2 starts at 960. Null means the page is not attached.
			if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) return pager.getChildAt(i);
		}
		return null;
	}

	private static List<String> names(ViewPager pager, int index) {
		List<String> names = new ArrayList<>();
		collect(page(pager, index), names);
		return names;
	}

	private static void collect(View v, List<String> names) {
		// Collects the names depth-first in layout order, so the list matches the order of the
		// rows on screen.
		if (v != null && v.getId() == R.id.tv_master_name) names.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), names);
		}
	}

	/** The first TextView under v showing exactly this text. */
	private static TextView find(View v, String text) {
		// Searches depth-first and returns the first exact match, or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static int broadcasts() {
		// The count of every broadcast the application has sent so far; paging compares it before
		// and after.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
	}

	private static int markers(GenerateOrderActivity a) {
		// The map's markers list is private, so TestSupport.field reads it by reflection.
		return ((List<?>) TestSupport.field(((MapView) a.findViewById(R.id.bmapView)).getMap(), "markers")).size();
	}


	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// x stays at 5; only y varies between the events of a gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String s(JsonObject o, String key) {
		// A missing key reads as "", so a missing field and an empty one compare alike.
		return o.has(key) ? o.get(key).getAsString() : "";
	}
}
