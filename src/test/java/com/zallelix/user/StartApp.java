/*
 * Runs the app's launch sequence once in a Robolectric sandbox on a 360x640dp screen, starting
 * from the package's launch intent. Each started activity is built with its intent and given 3 s
 * of looper time; it is then recorded by show, and the intent it started next is followed, for
 * nine screens at most. show prints the screen's visible texts and any newly shown dialog, then
 * draws the decor view with native graphics into a numbered PNG.
 */
package com.zallelix.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the stand-in web service, launches the LAUNCHER activity as a
 * device would, follows the activities it starts, prints what each screen shows and writes its
 * picture to target/screens. Not a test (the name keeps it out of a plain `mvn test`).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	/**
	 * Remembers the last printed dialog, since getLatestDialog keeps returning it on later screens
	 * and it would otherwise be printed again.
	 */
	private static Dialog shown;

	@Test
	public void start() throws Exception {
		TestSupport.service();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// n < 10 caps the walk at nine screens, so activities that keep starting each other cannot
		// loop forever.
		for (int n = 1; intent != null && n < 10; n++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// Lets timed steps such as a splash delay and HTTP replies happen before the screen is
			// recorded.
			TestSupport.idle(3000);
			show(n, activity);
			intent = shadowOf(activity).getNextStartedActivity();
			// The guide starts nothing by itself, so the walk presses its exit button to go on.
			if (intent == null && activity instanceof GuideActivity) {
				// the user leaves the guide with its exit button
				activity.findViewById(R.id.guide_exit_ib).performClick();
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	private static void show(int n, Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		StringBuilder text = new StringBuilder();
		View root = activity.getWindow().getDecorView();
		texts(root, text);
		System.out.println("== " + n + " " + name + ":" + text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog != shown) {
			shown = dialog;
			StringBuilder d = new StringBuilder();
			texts(dialog.getWindow().getDecorView(), d);
			System.out.println("   dialog:" + d);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		// Width and height are raised to at least 1 because a bitmap cannot be created empty when
		// the view has not been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		// A white background keeps transparent parts of the screen from showing up as empty
		// pixels.
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		// For example, n = 3 and MainActivity give 03-MainActivity.png.
		File png = new File(dir, String.format("%02d-%s.png", n, name));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + png.getPath());
	}

	private static void texts(View view, StringBuilder out) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty EditText reports its hint, so blank fields still show what they ask for.
			CharSequence s = tv.getText().length() == 0 && view instanceof EditText ? tv.getHint() : tv.getText();
			if (s != null && s.length() > 0) {
				out.append(" [").append(s).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Depth-first in child order, so texts print roughly top to bottom as laid out.
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}
}
