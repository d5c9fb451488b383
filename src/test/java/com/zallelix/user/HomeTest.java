/*
 * Robolectric tests that drive MainActivity's Home tab, the banner, category and "more" screens it
 * opens, and CityChooseActivity. They check the views and what DbConfig stored. Data comes from
 * TestSupport.post calls to the service that TestSupport.service prepares in setUp. Waits use
 * TestSupport.until or idle the main looper for a set time. Each test builds its own activities.
 */
package com.zallelix.user;

import static org.junit.Assert.assertEquals;
import static com.zallelix.user.TestSupport.post;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.fragment.HomeFragment;
import com.zallelix.user.model.CategoryResponse;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Home tab: banner, categories and "more", and the city chooser. */
@RunWith(AppTestRunner.class)
public class HomeTest {

	private DbConfig db;

	@Before
	public void setUp() {
		TestSupport.service();
		db = new DbConfig(RuntimeEnvironment.getApplication());
	}


	/** The first view under root showing text. */
	private static View find(View root, String text) {
		// Searches depth first with children in index order, so the first match in layout order
		// wins; returns null when nothing matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The category cell (home_category_item) showing name. */
	private static View cell(View grid, String name) {
		// Waits until the name appears, since the grid fills after a reply arrives; the label's
		// grandparent is taken as the cell, which depends on how the item layout is nested.
		assertTrue(name, TestSupport.until(() -> find(grid, name) != null));
		return (View) find(grid, name).getParent().getParent();
	}

	private static void touch(View v, int action) {
		// Sends a single-pointer event at (1, 1) with both down time and event time set to now, so
		// a DOWN followed at once by UP reads as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	private static void tap(View cell) {
		View layout = cell.findViewById(R.id.home_appointment_rl);
		touch(layout, MotionEvent.ACTION_DOWN);
		touch(layout, MotionEvent.ACTION_UP);
	}

	/** MainActivity on the Home tab, past the sign-in prompt the tab opens for a guest. */
	private static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Drops the activities started during setup, such as the sign-in prompt, so that
		// getNextStartedActivity later returns only what the test triggers.
		shadowOf(c.get()).clearNextStartedActivities();
		return c;
	}

	private static List<CategoryResponse> list(String json) throws Exception {
		// Parses a stored JSON array string into category objects, which the tests count and read
		// by position.
		return CategoryResponse.constructResponse(new JSONArray(json));
	}

	@Test
	public void bannerPagesComeFromTheServiceAndATapOpensItsLink() throws Exception {
		JsonArray banners = post("/app/user/bannerlist").getAsJsonArray();
		MainActivity main = launch().get();
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
		// The adapter is set only once the banner reply is handled, so the test polls until its
		// page count equals the list fetched directly.
		assertTrue(TestSupport.until(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == banners.size()));
		// The same reply is also cached in DbConfig.
		assertEquals(banners.size(), new JSONArray(db.getBanner()).length());
		// auto-advance every 3 s: page 1, 2, ... the last (of 4), then 0 again
		assertEquals(4, banners.size());
		assertTrue(TestSupport.until(() -> vp.getCurrentItem() == 1));
		for (int page : new int[] {2, 3, 0}) {
			// Idling the main looper by exactly one period runs one advance per step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			assertEquals(page, vp.getCurrentItem());
		}

		// The banner this click opens is found by its title extra, not by its position.
		vp.getChildAt(0).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		JsonObject banner = null;
		for (JsonElement b : banners) {
			if (b.getAsJsonObject().get("title").getAsString().equals(next.getStringExtra("title"))) {
				banner = b.getAsJsonObject();
			}
		}
		// Building BannarActivity from that intent checks that the title and link reach the title
		// view and the WebView.
		BannarActivity page = Robolectric.buildActivity(BannarActivity.class, next).setup().get();
		assertEquals(banner.get("title").getAsString(), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(banner.get("link").getAsString(), shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void aBannerReplyForTheHomeTabItReplacedIsOnlyStored() throws Exception {
		MainActivity main = launch().get();
		// Keeps the fragment that handled the first visit, read by reflection.
		HomeFragment old = (HomeFragment) TestSupport.field(main, "mHomeFragment");
		main.findViewById(R.id.home_rb).performClick(); // the tab is rebuilt on every visit
		TestSupport.idle(200);
		String banners = post("/app/user/bannerlist").toString();
		db.setBanner("");
		// The store is cleared first, so the assertion shows that this late reply to the replaced
		// fragment wrote it.
		old.onResponse(banners, 0);
		assertEquals(banners, db.getBanner());
	}

	@Test
	public void categoriesSplitTwelveAndMoreAndMoveOneThereAndBack() throws Exception {
		int n = post("/app/user/speciallist").getAsJsonArray().size();
		// Adds categories until there are at least 13, one more than the home grid holds, so a
		// "more" list must exist; n ends as the total.
		for (; n < 13; n++) {
			post("/standin/category", "name", "分类" + n, "bg_color", "#9575CD");
		}
		ActivityController<MainActivity> c = launch();
		MainActivity main = c.get();
		View grid = main.findViewById(R.id.gv_category);
		// The "more" cell showing means the split is done and stored: 12 at home and the rest
		// under more. For example, 13 categories give 12 and 1.
		cell(grid, "更多...");
		assertEquals(12, list(db.getHomeCategoty()).size());
		assertEquals(n - 12, list(db.getMoreCategoty()).size());

		tap(cell(grid, "家政保洁"));
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(GenerateOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("家政保洁", ((CategoryResponse) order.getSerializableExtra("categoryrsp")).getName());

		// long press selects the cell; its minus moves the category to the head of "more"
		View cell = cell(grid, "家政保洁");
		// A DOWN with no UP, followed by 1.1 s of looper time, holds the press long enough to
		// count as a long press.
		touch(cell.findViewById(R.id.home_appointment_rl), MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// The cell is looked up again because the grid may rebuild its cells after the long press.
		cell = cell(grid, "家政保洁");
		assertEquals(View.VISIBLE, cell.findViewById(R.id.rl_home_outer).getVisibility());
		cell.findViewById(R.id.btn_home_add).performClick();
		// Home drops to 11, and the category goes to index 0 of the more list.
		assertEquals(11, list(db.getHomeCategoty()).size());
		assertEquals("家政保洁", list(db.getMoreCategoty()).get(0).getName());
		assertTrue(TestSupport.until(() -> find(grid, "家政保洁") == null));

		tap(cell(grid, "更多..."));
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(MoreCategoryActivity.class.getName(), more.getComponent().getClassName());
		MoreCategoryActivity moreScreen = Robolectric.buildActivity(MoreCategoryActivity.class, more).setup().get();
		View moreGrid = moreScreen.findViewById(R.id.gv_category);
		cell(moreGrid, "家政保洁").findViewById(R.id.btn_home_add).performClick();
		// Added back from "more", the category is appended at home index 11, after the 11 left,
		// and the more count returns to n - 12.
		assertEquals("家政保洁", list(db.getHomeCategoty()).get(11).getName());
		assertEquals(n - 12, list(db.getMoreCategoty()).size());

		// Pausing and resuming MainActivity reloads the grid, which must show the category again.
		c.pause().resume();
		cell(grid, "家政保洁");
	}

	@Test
	public void aCategoryAddedOnTheServiceLaterShowsUnderMore() throws Exception {
		// the state a first run with 12 or fewer categories leaves: the list as home, no "more" list
		db.setHomeCategoty(post("/app/user/speciallist").toString());
		// A nanoTime suffix keeps the name unique when the same service is reused.
		String name = "新分类" + System.nanoTime();
		post("/standin/category", "name", name, "bg_color", "#4DB6AC");
		MainActivity main = launch().get();
		cell(main.findViewById(R.id.gv_category), "更多...");
		// A category that is absent from the stored home list goes first in the more list.
		assertEquals(name, list(db.getMoreCategoty()).get(0).getName());
	}

	@Test
	public void cityChooserShowsTheLocatedCityAndStoresThePick() throws Exception {
		CityChooseActivity a = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
		// The label is filled only once a location fix arrives, so it is polled.
		assertTrue(TestSupport.until(() -> "北京市".equals(((TextView) a.findViewById(R.id.current_city)).getText().toString())));
		View listView = a.findViewById(R.id.listView);
		assertTrue(TestSupport.until(() -> find(listView, "上海") != null));
		find(listView, "上海").performClick();
		assertEquals("上海", db.getCity());
		// Picking a city stores its name and a latitude in DbConfig and finishes the chooser.
		assertEquals("31.230", db.getLat());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aCityPickedBeforeTheFirstFixIsKept() {
		// The activity is only created, not started, so the queued fix can be removed before it
		// runs.
		ActivityController<CityChooseActivity> c = Robolectric.buildActivity(CityChooseActivity.class).create();
		LocationClient device = (LocationClient) TestSupport.field(c.get(), "mLocationClient");
		// The client holds its fix as a Runnable posted on a Handler; both are read by reflection
		// through TestSupport.field.
		Runnable fix = (Runnable) TestSupport.field(device, "fix");
		((Handler) TestSupport.field(device, "handler")).removeCallbacks(fix); // no fix yet
		View listView = c.start().postCreate(null).resume().visible().get().findViewById(R.id.listView);
		assertTrue(TestSupport.until(() -> find(listView, "上海") != null));
		find(listView, "上海").performClick();
		// Running the fix after the pick must not overwrite the stored city or latitude.
		fix.run(); // the fix comes late
		assertEquals("上海", db.getCity());
		assertEquals("31.230", db.getLat());
	}
}
