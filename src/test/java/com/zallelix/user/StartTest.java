/*
 * Checks the start path: the splash screen waits, then starts the guide or MainActivity depending
 * on DbConfig's first-run flag and finishes. The guide's exit button opens MainActivity and clears
 * the flag. The orders and me tabs of MainActivity open SignActivity until a user id is stored.
 * Back must be pressed twice within three seconds to leave. Each test builds its activities
 * directly and reads the intents they start from the Robolectric shadow.
 */
package com.zallelix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.zallelix.user.db.DbConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: splash, guide on the first run, the main tabs and leaving with two back presses. */
@RunWith(AppTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.service();
	}

	/**
	 * Builds the splash screen, lets 2 s pass, and asserts both which activity it started and that
	 * it finished itself; the intent is returned so the caller can build the next screen with it.
	 */
	private static Intent launch(Class<? extends Activity> expected) {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.idle(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return next;
	}

	@Test
	public void firstStartShowsTheGuideThenMain() {
		// No first-run flag is set here, so the splash screen is expected to open the guide.
		Intent guide = launch(GuideActivity.class);
		Activity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		activity.findViewById(R.id.guide_exit_ib).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Leaving the guide records that the first run is over.
		assertFalse(new DbConfig(activity).getIsFirst());
	}

	@Test
	public void laterStartGoesStraightToMain() {
		// With the flag cleared, the splash screen skips the guide.
		new DbConfig(RuntimeEnvironment.getApplication()).setIsFirst(false);
		launch(MainActivity.class);
	}

	@Test
	public void ordersAndMeNeedASignedInUser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(main.getActionBar()); // the layouts draw their own title bar
		shadowOf(main).clearNextStartedActivities(); // the Home tab's own sign-in prompt
		main.findViewById(R.id.order_rb).performClick();
		assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.me_rb).performClick();
		assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Storing a user id ("1") turns the same clicks into plain tab switches.
		new DbConfig(main).setUserId("1");
		main.findViewById(R.id.order_rb).performClick();
		// Gives the tab switch time to take effect before checking the selection.
		TestSupport.idle(500);
		assertTrue(main.findViewById(R.id.order_rb).isSelected());
		main.findViewById(R.id.me_rb).performClick();
		TestSupport.idle(500);
		assertTrue(main.findViewById(R.id.me_rb).isSelected());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void twoBackPressesWithinThreeSecondsExit() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first press only arms the exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		// 3.5 s is past the three-second window, so the next press arms it again instead of
		// exiting.
		TestSupport.idle(3500);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		// A third press within the window finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// other keys (volume) are left to the default handling
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
