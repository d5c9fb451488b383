/*
 * Drives the More tab of MainActivity and the screens it opens under Robolectric, against the
 * service that setUp prepares, and checks the update dialog, the apk download, the download thread
 * pool, the version label, the rows of the tab, the quiet hours and signing out. main and moreTab
 * build the activity once its start-up version check has answered and switch to the tab. They also
 * drain the intents started so far, so that started() returns only what the test's own click
 * opened. updateDialog finds the update dialog among every dialog shown. signIn stores a logged-in
 * user in DbConfig before the screen under test is built, so that screen reads a signed-in user.
 */
package com.zallelix.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zallelix.user.biz.UserBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.download.HttpDownloadUtils;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.model.UserResponse;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab and the app update. */
@RunWith(AppTestRunner.class)
public class MoreTest {

	/**
	 * The Robolectric application; UserBiz, DbConfig and every resource lookup in these tests use
	 * it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.service();
	}

	/** MainActivity after its start-up version check has answered. */
	private static MainActivity main() {
		// setup() runs the activity through create, start and resume; the check below requires
		// isNeedUpdate to become true, which is how the test knows the version check has answered.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestSupport.until(() -> main.isNeedUpdate));
		return main;
	}

	private static MainActivity moreTab() {
		return moreTab(main());
	}

	/** Opens the More tab; forgets the screens started so far (Home opens Sign for a guest). */
	private static MainActivity moreTab(MainActivity main) {
		main.findViewById(R.id.more_rb).performClick();
		TestSupport.idle(200);
		// Each getNextStartedActivity call removes one intent, so the empty loop empties the
		// queue; a later started() then sees the tab's click and not a screen opened during
		// start-up.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** The update dialog among the dialogs shown (the loading dialog shows too), or null. */
	private static Dialog updateDialog() {
		// The first shown dialog holding a btnSave view is taken as the update dialog; a dialog
		// without one, such as the loading dialog, is skipped, and null means none was shown.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.btnSave) != null) {
				return d;
			}
		}
		return null;
	}

	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// An explicit intent gives its class name, an implicit one gives "action data" (for
		// example "android.intent.action.DIAL tel:…"), and an empty queue gives null; each call
		// consumes the intent it reads.
		return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
	}

	private void signIn() {
		// A one-element array, because the anonymous listener can only write into an effectively
		// final variable.
		final UserResponse[] user = {null};
		UserBiz biz = new UserBiz(app);
		biz.setHttpListener(new OnHttpListener() {
			public void onResponse(Object response, int requestCode) {
				user[0] = (UserResponse) response;
			}

			public void onFailure(String msg, int responseCode, int requestCode) {
			}
		});
		biz.login("13800000000", "123456");
		// The response arrives on another path than this call, so the user is only stored once the
		// listener has set it.
		assertTrue(TestSupport.until(() -> user[0] != null));
		new DbConfig(app).updateUserInfo(user[0]);
	}

	@Test
	public void updateOfferedAtStartAndOnceCancelledNotAgain() {
		main();
		Dialog dialog = updateDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1.1", ((TextView) dialog.findViewById(R.id.versionNmae_tv)).getText().toString());
		assertEquals("0.01M", ((TextView) dialog.findViewById(R.id.versionSize_tv)).getText().toString());
		// Cancelling must close the dialog; the second start below then shows whether the choice
		// was remembered.
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());

		// Clears the list of shown dialogs, so a null from updateDialog proves the second start
		// showed no update dialog.
		ShadowDialog.reset();
		main();
		assertNull(updateDialog());
	}

	@Test
	public void upgradeDownloadsButRefusesAnApkNotSignedLikeTheApp() {
		MainActivity main = moreTab();
		main.findViewById(R.id.version_check).performClick();
		assertTrue(TestSupport.until(() -> updateDialog() != null && updateDialog().isShowing()));
		updateDialog().findViewById(R.id.btnSave).performClick();
		File apk = new File(app.getExternalFilesDir(null), "com.craftsman.android/download/CraftsmanUserApp.apk");
		// The download-error toast marks the end of the download and the refused install; the
		// checks below run after it.
		assertTrue(TestSupport.until(() -> app.getString(R.string.msg_download_error).equals(ShadowToast.getTextOfLatestToast())));
		// the whole file arrived (the progress reached its maximum), and no installer was started
		ProgressDialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps the last shown ProgressDialog whose maximum is above zero, so a progress
			// dialog without a maximum is never chosen.
			progress = d instanceof ProgressDialog && ((ProgressDialog) d).getMax() > 0 ? (ProgressDialog) d : progress;
		}
		// A maximum equal to the file's length, and progress equal to the maximum, show every byte
		// was written; a null from started shows no installer intent was sent.
		assertEquals(apk.length(), progress.getMax());
		assertEquals(progress.getMax(), progress.getProgress());
		assertFalse(progress.isShowing());
		assertNull(started(main));
	}

	@Test
	public void downloadsShareOnePoolOfThreads() {
		// Executors' default thread factory names its threads "pool-N-thread-M", so this counts
		// the live threads of every such pool.
		long before = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
		for (int i = 0; i < 6; i++) { // MainActivity alone takes two helpers per start
			HttpDownloadUtils.getInstance(app).sendDownloadRequest(System.getProperty("zallelix.server") + "/files/app.apk", "/pool/", i + ".apk");
		}
		// Six requests each making its own pool would add at least six "pool-" threads; at most
		// five more means the requests share a pool.
		assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count() - before <= 5);
	}

	@Test
	public void versionLabelFollowsTheCheck() {
		MainActivity main = main();
		// Setting the flag false before the tab is shown makes the label read latest_version in
		// the order_number colour; clicking version_check runs the check again and the label must
		// change to verson_prompt.
		main.isNeedUpdate = false; // as before a check answered
		TextView label = moreTab(main).findViewById(R.id.version_tv);
		assertEquals(app.getString(R.string.latest_version), label.getText().toString());
		assertEquals(app.getColor(R.color.order_number), label.getCurrentTextColor());
		main.findViewById(R.id.version_check).performClick();
		assertTrue(TestSupport.until(() -> app.getString(R.string.verson_prompt).equals(label.getText().toString())));
	}

	@Test
	public void termsAndAboutShowTheirScreens() {
		MainActivity main = moreTab();
		main.findViewById(R.id.procotol_rl).performClick();
		assertEquals(ProcotolActivity.class.getName(), started(main));
		main.findViewById(R.id.more_about_rl).performClick();
		assertEquals(MoreAboutActivity.class.getName(), started(main));
		Activity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void rateOpensTheMarketAndToastsWithoutOne() {
		MainActivity main = moreTab();
		main.findViewById(R.id.more_app_score_rl).performClick();
		assertEquals("android.intent.action.VIEW market://details?id=com.zallelix.user", started(main));
		// With checkActivities on, Robolectric throws when no activity resolves a started intent,
		// so the second click must catch that and show the failure toast instead of opening the
		// market.
		shadowOf(app).checkActivities(true);
		main.findViewById(R.id.more_app_score_rl).performClick();
		assertEquals("评分失败", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// MoreActivity must handle the missing market the same way as the tab in MainActivity.
		Robolectric.buildActivity(MoreActivity.class).setup().get().findViewById(R.id.more_app_score_rl).performClick();
		assertEquals("评分失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactDialsTheServiceNumber() {
		MainActivity main = moreTab();
		main.findViewById(R.id.raletive_we_rl).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.btn_yes).performClick();
		assertEquals("android.intent.action.DIAL tel:55500100", started(main));
		assertFalse(pop.isShowing());
	}

	@Test
	public void shareGivesTheRewardToast() {
		signIn();
		MainActivity main = moreTab();
		main.findViewById(R.id.share2friends).performClick();
		// The count must be a positive number with no leading zero: "3" or "12" match, "0" does
		// not.
		assertTrue(TestSupport.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("感谢您的分享！您获取了[1-9]\\d*次叫小求的机会！")));
	}

	@Test
	public void mastersMayCallIsSentAndStored() {
		signIn();
		MainActivity main = moreTab();
		CheckBox box = main.findViewById(R.id.cb_phone);
		assertFalse(box.isChecked());
		box.performClick();
		// Ticking the box sends the choice to the service and stores "0" as the isTel value in
		// DbConfig.
		assertTrue(TestSupport.until(() -> "0".equals(new DbConfig(app).getIsTel())));
		// moreTab() builds a fresh MainActivity, so the box being ticked there shows the stored
		// "0" is read back as ticked.
		assertTrue(((CheckBox) moreTab().findViewById(R.id.cb_phone)).isChecked());
	}

	@Test
	public void quietHoursAreSetOnJPush() {
		MainActivity main = moreTab();
		main.findViewById(R.id.cb_silence).performClick();
		// Ticking sets silence from 0:00 to 23:59, and unticking sets all four values to zero.
		assertArrayEquals(new int[] { 0, 0, 23, 59 }, JPushInterface.getSilenceTime());
		main.findViewById(R.id.cb_silence).performClick();
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, JPushInterface.getSilenceTime());
	}

	@Test
	public void onlyMoreActivityShowsSignOut() {
		signIn();
		MainActivity main = moreTab();
		// Inside MainActivity the sign-out and recover buttons stay hidden; only the standalone
		// MoreActivity shows sign-out.
		assertEquals(View.GONE, main.findViewById(R.id.btnExit).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.recover_btn).getVisibility());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertTrue(more.findViewById(R.id.btnExit).isShown());
		more.findViewById(R.id.btnExit).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_yes).performClick();
		// Confirming in the popup clears the stored user id to "", opens MainActivity and finishes
		// MoreActivity.
		assertEquals("", new DbConfig(app).getUserId());
		assertEquals(MainActivity.class.getName(), started(more));
		assertTrue(more.isFinishing());
	}
}
