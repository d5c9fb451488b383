/*
 * Robolectric tests of MainActivity's Me tab for a signed-in user and of the screens it opens:
 * avatar capture and crop, sex, nickname, sign out, addresses, coupons and favourites. Each test
 * signs a user in through TestSupport, builds MainActivity and switches to the Me tab. It then
 * acts on views, on the latest popup and on the activities started. Results are checked on screen
 * and again against the account data fetched through TestSupport.post, so both the UI and the
 * service call are covered.
 */
package com.zallelix.user;

import static org.junit.Assert.assertEquals;
import static com.zallelix.user.TestSupport.post;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zallelix.user.adapter.CouponsAdapter;
import com.zallelix.user.adapter.CouponsInvalidAdapter;
import com.zallelix.user.db.DbConfig;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Me tab (signed in): avatar, sex, nickname, sign out, addresses, coupons, favourites. */
@RunWith(AppTestRunner.class)
public class MeTest {

	private MainActivity main;
	private JsonObject user;

	@Before
	public void setUp() {
		TestSupport.service();
	}


	/** A new user registered with an SMS code, signed in on the device, Me tab shown. */
	private void signInNewUser() throws Exception {
		// newUser registers a fresh account with the given name, which the nickname test later
		// expects in the edit field.
		signIn(TestSupport.newUser("老王"));
	}

	private void signIn(JsonElement data) {
		// Kept in the user field so that account() and the tests can read its mobile number and
		// token.
		user = data.getAsJsonObject();
		TestSupport.signIn(user);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.me_rb).performClick();
		// Lets the tab finish loading on the main looper before the test acts.
		TestSupport.idle(300);
	}

	/** The user as the stand-in now has it. */
	private JsonObject account() throws Exception {
		// Signs in again with the same password the test accounts use and returns the current
		// record, so changes made through the app can be read back from the service.
		return post("/app/public/sign", "pno", user.get("mobile").getAsString(), "pwd", "123456", "tp", "user").getAsJsonObject();
	}

	private PopupWindow popup() {
		// Returns only the most recent popup, so each call must follow the action that showed the
		// popup under test.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the next started activity is not the expected screen, then builds that
		// screen from the same intent.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Answers the camera or crop started for a result with a picture written where it asked. */
	private Intent answer(String action) throws Exception {
		// The activity must have been started for a result; its EXTRA_OUTPUT Uri is the path where
		// the app expects the picture.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(action, intent.getAction());
		Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a few bytes to that path as the picture, then returns RESULT_OK with no data.
		Files.write(Paths.get(out.getPath()), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		return intent;
	}

	@Test
	public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		signInNewUser();
		main.findViewById(R.id.t_layout).performClick();
		PopupWindow menu = popup();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.btn_take_picture).performClick();
		assertFalse(menu.isShowing());
		answer(MediaStore.ACTION_IMAGE_CAPTURE);
		// The first answer is the camera capture and the second is the crop, whose intent must ask
		// for an output 120 pixels wide.
		assertEquals(120, answer("com.android.camera.action.CROP").getIntExtra("outputX", 0));
		DbConfig db = new DbConfig(main);
		// The upload runs asynchronously; the stored avatar URL must come to point under /files/
		// on the server named by the zallelix.server system property.
		assertTrue(TestSupport.until(() -> db.getUserAvatar().startsWith(System.getProperty("zallelix.server") + "/files/")));
		assertEquals(main.getString(R.string.success_change_avater), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sexIsChanged() throws Exception {
		signInNewUser();
		// A new account starts with the sex label the test expects. Picking woman_rl must close
		// the popup, change the label and store sex as "1" on the service.
		assertEquals("男", text(main, R.id.sex_tv));
		main.findViewById(R.id.me_sex_layout).performClick();
		popup().getContentView().findViewById(R.id.woman_rl).performClick();
		assertFalse(popup().isShowing());
		assertTrue(TestSupport.until(() -> "女".equals(text(main, R.id.sex_tv))));
		assertEquals("1", account().get("sex").getAsString());
	}

	@Test
	public void nicknameIsCheckedAndSaved() throws Exception {
		signInNewUser();
		main.findViewById(R.id.me_nick_layout).performClick();
		MeModityNameActivity edit = open(main, MeModityNameActivity.class).get();
		EditText name = edit.findViewById(R.id.name_et);
		assertEquals("老王", name.getText().toString());
		// Save is tried three times: with a blank name, with an eleven-character name and with a
		// valid name. The first two each leave an error toast and keep the screen open.
		name.setText(" ");
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals(edit.getString(R.string.faild_userName_empty), ShadowToast.getTextOfLatestToast());
		name.setText("一二三四五六七八九十一");
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals(edit.getString(R.string.faild_userName_length), ShadowToast.getTextOfLatestToast());
		name.setText("小李");
		edit.findViewById(R.id.btnSave).performClick();
		assertTrue(TestSupport.until(edit::isFinishing));
		// Gives MainActivity time to refresh its name label after the edit screen finishes.
		TestSupport.idle(100);
		assertEquals("小李", text(main, R.id.name_tv));
		assertEquals("小李", account().get("name").getAsString());
	}

	@Test
	public void signOutAfterConfirming() throws Exception {
		signInNewUser();
		main.findViewById(R.id.btnExit).performClick();
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.btn_yes).performClick();
		// Signing out sets the stored user id to an empty string and finishes MainActivity.
		assertEquals("", new DbConfig(main).getUserId());
		assertTrue(main.isFinishing());
	}

	@Test
	public void addressesAreAddedListedAndDeleted() throws Exception {
		signInNewUser();
		main.findViewById(R.id.me_address_layout).performClick();
		ActivityController<MeAddressActivity> list = open(main, MeAddressActivity.class);
		View empty = list.get().findViewById(R.id.notExist_rllayout);
		// A new account has no addresses, so the empty-state layout must appear.
		assertTrue(TestSupport.until(() -> empty.getVisibility() == View.VISIBLE));

		list.get().findViewById(R.id.add_btn).performClick();
		MeAddressAddActivity add = open(list.get(), MeAddressAddActivity.class).get();
		// Saving with the address field empty must show the input error toast and must not finish
		// the screen.
		add.findViewById(R.id.btnSave).performClick();
		assertEquals(add.getString(R.string.faild_input_addres), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.address_text)).setText("北京市东城区东长安街1号");
		add.findViewById(R.id.btnSave).performClick();
		assertTrue(TestSupport.until(add::isFinishing));

		// Pausing and resuming make the list screen fetch again, so it shows one row and hides the
		// empty state.
		list.pause().resume();
		ListView rows = list.get().findViewById(R.id.listView);
		assertTrue(TestSupport.until(() -> rows.getChildCount() == 1 && empty.getVisibility() == View.GONE));
		assertEquals("北京市东城区东长安街1号", ((TextView) rows.getChildAt(0).findViewById(R.id.address_tv)).getText().toString());
		// A long press opens the confirm popup; confirming deletes the address on screen and on
		// the service, which getAddr then confirms.
		rows.getChildAt(0).performLongClick();
		popup().getContentView().findViewById(R.id.btn_yes).performClick();
		assertTrue(TestSupport.until(() -> rows.getAdapter().getCount() == 0 && empty.getVisibility() == View.VISIBLE));
		assertEquals(0, post("/app/user/getAddr", "token", user.get("token").getAsString()).getAsJsonArray().size());
	}

	@Test
	public void couponsShowInTheUnusedAndUsedTabs() throws Exception {
		signInNewUser();
		// one of the two new-user coupons is used on an order
		String token = user.get("token").getAsString();
		// Builds the used coupon through the service: a request, then an order from it, then
		// useCoupon2 applies the first coupon to that order with an item amount of 50.
		String reqid = post("/app/user/reqSVC2", "token", token, "lat", "39.915", "lng", "116.404", "address", "天安门")
				.getAsJsonObject().get("order_id").getAsString();
		String order = post("/app/user/dispatchToCustomer", "token", token, "reqid", reqid).getAsJsonObject().get("id").getAsString();
		String coupon = post("/app/user/getCoupon", "token", token).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
		assertTrue(post("/app/user/useCoupon2", "token", token, "order_id", order, "couponid", coupon, "item_amount", "50").getAsBoolean());

		main.findViewById(R.id.me_item_coupons_rl).performClick();
		CouponsActivity coupons = open(main, CouponsActivity.class).get();
		ViewGroup pager = coupons.findViewById(R.id.viewPager);
		// The pager's pages may be in any child order, so each list is placed by its adapter type:
		// CouponsAdapter goes in slot 0 and the other in slot 1.
		ListView[] tabs = new ListView[2];
		assertTrue(TestSupport.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView l = pager.getChildAt(i).findViewById(R.id.listView);
				tabs[l.getAdapter() instanceof CouponsAdapter ? 0 : 1] = l;
			}
			return tabs[0] != null && tabs[1] != null && tabs[0].getAdapter().getCount() == 1 && tabs[1].getAdapter().getCount() == 1;
		}));
		assertTrue(tabs[1].getAdapter() instanceof CouponsInvalidAdapter);
		View unused = tabs[0].getAdapter().getView(0, null, tabs[0]);
		// The unused and used coupons differ in amount and type text; the used one must show its
		// end date as a date-and-time string.
		assertEquals("￥ 5", ((TextView) unused.findViewById(R.id.money_tv)).getText().toString());
		assertEquals("保洁优惠券", ((TextView) unused.findViewById(R.id.type_tv)).getText().toString());
		View used = tabs[1].getAdapter().getView(0, null, tabs[1]);
		assertEquals("￥ 10", ((TextView) used.findViewById(R.id.money_tv)).getText().toString());
		assertTrue(((TextView) used.findViewById(R.id.end_date_tv)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// Clicking invalia_btn selects it and clears effective_btn, so only one tab button is
		// selected.
		coupons.findViewById(R.id.invalia_btn).performClick();
		assertTrue(coupons.findViewById(R.id.invalia_btn).isSelected());
		assertFalse(coupons.findViewById(R.id.effective_btn).isSelected());
	}

	@Test
	public void favouritesAreListedAndOpenTheMaster() throws Exception {
		// the seed's user has two favourite masters
		signIn(post("/app/public/sign", "pno", "13800000000", "pwd", "123456", "tp", "user"));
		main.findViewById(R.id.me_collect_item_rl).performClick();
		MecCollectionActivity favourites = open(main, MecCollectionActivity.class).get();
		assertTrue(TestSupport.until(() -> text(favourites, R.id.collect_text).equals("共收藏2位服务者")));
		// PullToRefreshWaterView > WaterView > column > rows
		ViewGroup water = (ViewGroup) ((ViewGroup) favourites.findViewById(R.id.listView)).getChildAt(1);
		((ViewGroup) water.getChildAt(0)).getChildAt(0).performClick();
		// Clicking the first row of the first column must open MasterDetailActivity with craftid
		// "101".
		Intent detail = shadowOf(favourites).getNextStartedActivity();
		assertEquals(MasterDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("craftid"));
	}
}
