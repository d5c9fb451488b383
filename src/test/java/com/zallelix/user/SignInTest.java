/*
 * Drives the sign-in screen and the screens it opens in Robolectric against the local web service
 * started in setUp, typing into fields, clicking and then polling the main looper with
 * TestSupport.until until a toast, a finishing activity or a started intent shows the outcome.
 * Each flow is checked on both sides: what DbConfig stored on the device, and what the service
 * answers to a direct call such as a sign-in with the new password. SMS codes are read back from
 * the service with sms after the screen has asked for them. Service state lasts across tests, so
 * new accounts use numbers from TestSupport.newPhone and WeChat ids from the phones counter.
 */
package com.zallelix.user;

import static org.junit.Assert.assertEquals;
import static com.zallelix.user.TestSupport.call;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.bidaround.ytcore.login.AuthLogin;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zallelix.user.biz.UserBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.model.UserResponse;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and account: sign in, register, reset the password, WeChat binding, profile after sign-up. */
@RunWith(AppTestRunner.class)
public class SignInTest {

	/**
	 * Counter for WeChat open ids, incremented before use, so the first id built is "wx-sign-1"
	 * and each later one differs.
	 */
	private static int phones;

	@Before
	public void setUp() {
		// Starts the service once and sets the zallelix.server property before any activity builds
		// a request URL.
		TestSupport.service();
	}


	/** The SMS code the stand-in sent to pno, once it has one. */
	private static String sms(String pno) throws Exception {
		// Polls until the service answers code 200 for this number; an exception while the code is
		// not there yet counts as false, so polling goes on.
		assertTrue(TestSupport.until(() -> {
			try {
				return call("/standin/sms", "pno", pno).get("code").getAsInt() == 200;
			} catch (Exception e) {
				return false;
			}
		}));
		// A second call, made only after the poll saw 200, reads the code itself from data.
		return call("/standin/sms", "pno", pno).get("data").getAsString();
	}

	private static SignActivity sign() {
		// setup() runs the activity through create, start and resume, so its views are laid out
		// and clickable.
		return Robolectric.buildActivity(SignActivity.class).setup().get();
	}

	/** The pager page (login or register) that holds the view with this id. */
	private static View page(Activity a, int id) {
		// Walks up from the view to the direct child of the ViewPager, so lookups stay on one page
		// even though both pages use ids such as phone_et; the view must sit inside the pager, or
		// the walk leaves the view tree.
		View v = a.findViewById(id);
		while (!(v.getParent() instanceof ViewPager)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * A new DbConfig over the application context reads whatever the activity under test has
	 * stored.
	 */
	private static DbConfig db() {
		return new DbConfig(RuntimeEnvironment.getApplication());
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so a later check sees only
		// activities started after this one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Building with the started intent hands its extras to the new activity.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void signInWithThePasswordStoresTheUserAndCloses() {
		SignActivity a = sign();
		View login = page(a, R.id.btnLogin);
		type(login, R.id.phone_et, "13800000000");
		type(login, R.id.password_login_et, "654321");
		login.findViewById(R.id.btnLogin).performClick();
		// The reply comes back over HTTP off the main thread, so the toast is waited for rather
		// than read at once; until then no user id is stored.
		assertTrue(TestSupport.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", db().getUserId());
		assertFalse(a.isFinishing());

		type(login, R.id.password_login_et, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(TestSupport.until(a::isFinishing));
		assertEquals(str(R.string.success_login), ShadowToast.getTextOfLatestToast());
		assertEquals("13800000000", db().getUserMobile());
		assertFalse(db().getToken().isEmpty());
		// Gives the push alias time to be set after the activity has finished.
		TestSupport.idle(200);
		assertEquals("13800000000", JPushInterface.getAlias());
	}

	@Test
	public void phoneAndPasswordAreCheckedBeforeSending() {
		SignActivity a = sign();
		View login = page(a, R.id.btnLogin);
		// Checks run in order: empty phone first, then the number pattern, then the password
		// length, each with its own toast.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(str(R.string.faild_register_empty_phone), ShadowToast.getTextOfLatestToast());
		type(login, R.id.phone_et, "2380000000");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(str(R.string.faild_register_pattern_phone), ShadowToast.getTextOfLatestToast());
		type(login, R.id.phone_et, "13800000000");
		type(login, R.id.password_login_et, "123");
		// every request broadcasts its loading state as it starts: none may start here
		int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("密码长度应为6-16位", ShadowToast.getTextOfLatestToast());
		// An unchanged broadcast count shows that the short password stopped the request before it
		// started.
		assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerWithTheSmsCode() throws Exception {
		SignActivity a = sign();
		// Switches the pager to the register page before looking up its fields.
		a.findViewById(R.id.register_btn).performClick();
		View reg = page(a, R.id.btnRegister);
		String pno = TestSupport.newPhone();
		type(reg, R.id.phone_et, pno);
		reg.findViewById(R.id.btnVerification).performClick();
		String code = sms(pno);
		assertTrue(TestSupport.until(() -> str(R.string.success_send_code).equals(ShadowToast.getTextOfLatestToast())));
		type(reg, R.id.password_et, "abcdef");
		type(reg, R.id.name_et, "小李");
		reg.findViewById(R.id.woman_rb).performClick();
		// Picks a wrong code that is sure to differ from the real one: 111111 if the real code is
		// 000000, otherwise 000000.
		type(reg, R.id.send_code_et, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.btnRegister).performClick();
		assertTrue(TestSupport.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", db().getUserId());

		type(reg, R.id.send_code_et, code);
		reg.findViewById(R.id.btnRegister).performClick();
		assertTrue(TestSupport.until(a::isFinishing));
		assertEquals(str(R.string.success_register), ShadowToast.getTextOfLatestToast());
		assertEquals("小李", db().getUser());
		// Choosing woman_rb is stored as sex "1".
		assertEquals("1", db().getUserSex());
		// A direct sign-in with the new password proves the service holds the account.
		assertEquals(200, call("/app/public/sign", "tp", "user", "pno", pno, "pwd", "abcdef").get("code").getAsInt());
	}

	@Test
	public void codeButtonWaitsOutTheCountdown() {
		SignActivity a = sign();
		View reg = page(a, R.id.btnRegister);
		String pno = TestSupport.newPhone();
		type(reg, R.id.phone_et, pno);
		Button button = reg.findViewById(R.id.btnVerification);
		button.performClick();
		// One idle runs the first countdown tick, which disables the button and shows the
		// 60-second count.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(button.isEnabled());
		assertEquals("60秒后重发", button.getText().toString());
		assertTrue(TestSupport.until(() -> str(R.string.success_send_code).equals(ShadowToast.getTextOfLatestToast())));
		// the register tab fills in the device's number, but sends no code while the countdown runs
		shadowOf(a.getSystemService(TelephonyManager.class)).setLine1Number("+86" + pno);
		int requests = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		a.findViewById(R.id.register_btn).performClick();
		assertEquals(requests, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		// After 30 s the countdown is still running; after 61 s in all it has ended, the button is
		// enabled and its label is back to the plain one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(button.isEnabled());
		assertEquals(str(R.string.verification_code), button.getText().toString());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		// newUser registers the account directly at the service; only its mobile number is needed
		// here.
		String pno = TestSupport.newUser("老李").getAsJsonObject().get("mobile").getAsString();
		SignActivity sign = sign();
		sign.findViewById(R.id.back_password_tv).performClick();
		BackPwdActivity a = open(sign, BackPwdActivity.class);
		// BackPwdActivity has no pager, so its decor view is the root for typing.
		type(a.getWindow().getDecorView(), R.id.phone_et, pno);
		a.findViewById(R.id.btnVerification).performClick();
		type(a.getWindow().getDecorView(), R.id.send_code_et, sms(pno));
		type(a.getWindow().getDecorView(), R.id.password_et, "newpass1");
		a.findViewById(R.id.btnSave).performClick();
		assertTrue(TestSupport.until(a::isFinishing));
		assertEquals(str(R.string.success_change_password), ShadowToast.getTextOfLatestToast());
		assertEquals(200, call("/app/public/sign", "tp", "user", "pno", pno, "pwd", "newpass1").get("code").getAsInt());
	}

	@Test
	public void unboundWechatAccountIsBoundToAPhone() throws Exception {
		// A new open id means the service has no binding for it, so sign-in must open the bind
		// screen.
		String openId = "wx-sign-" + (++phones);
		AuthLogin.setAccountId(openId);
		SignActivity sign = sign();
		page(sign, R.id.btnLogin).findViewById(R.id.ytmain_wechat_auth).performClick();
		// The auth reply arrives asynchronously, so the test waits until some activity has been
		// started before checking which one.
		assertTrue(TestSupport.until(() -> shadowOf(sign).peekNextStartedActivity() != null));
		WechatbindActivity a = open(sign, WechatbindActivity.class);
		String pno = TestSupport.newPhone();
		type(a.getWindow().getDecorView(), R.id.phone_et, pno);
		a.findViewById(R.id.btnVerification).performClick();
		type(a.getWindow().getDecorView(), R.id.send_code_et, sms(pno));
		a.findViewById(R.id.btnRegister).performClick();
		assertTrue(TestSupport.until(a::isFinishing));
		assertEquals(pno, db().getUserMobile());
		// Binding also finishes the sign-in screen that opened the bind screen.
		assertTrue(sign.isFinishing());

		// The bound account now signs in with WeChat straight away.
		db().updateUserInfo(null);
		SignActivity again = sign();
		page(again, R.id.btnLogin).findViewById(R.id.ytmain_wechat_auth).performClick();
		assertTrue(TestSupport.until(again::isFinishing));
		assertEquals(pno, db().getUserMobile());
		// No bind screen this time: the id is now linked to pno.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void avatarThenProfileAfterSignUp() throws Exception {
		UserResponse user = new Gson().fromJson(TestSupport.newUser("老李"), UserResponse.class);
		// A token cached by an earlier session in this process gives way to the new user's.
		new UserBiz(RuntimeEnvironment.getApplication()).resetToken("earlier-session");
		SignActivity sign = sign();
		View login = page(sign, R.id.btnLogin);
		type(login, R.id.phone_et, user.getMobile());
		type(login, R.id.password_login_et, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(TestSupport.until(sign::isFinishing));

		SetAvatorActivity a = Robolectric.buildActivity(SetAvatorActivity.class).setup().get();
		a.findViewById(R.id.btn_set).performClick();
		// The avatar choice appears as a popup, which closes once a source is picked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_take_picture).performClick();
		assertFalse(popup.isShowing());
		// Camera capture and then crop: for each, a few bytes are written to the file the request
		// names as its output and RESULT_OK is returned; the crop request exists only after the
		// capture result has been received.
		for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera.action.CROP"}) {
			Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(action, intent.getAction());
			Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(out.getPath()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
			shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
		}
		assertTrue(TestSupport.until(a::isFinishing));
		assertEquals(str(R.string.success_change_avater), ShadowToast.getTextOfLatestToast());
		// The uploaded avatar is stored as a URL under the service's /files/ path.
		assertTrue(db().getUserAvatar().startsWith(System.getProperty("zallelix.server") + "/files/"));
		SetInfoActivity info = open(a, SetInfoActivity.class);

		type(info.getWindow().getDecorView(), R.id.name_et, "李师傅的客户");
		info.findViewById(R.id.woman_rb).performClick();
		info.findViewById(R.id.btnRegister).performClick();
		assertTrue(TestSupport.until(info::isFinishing));
		// Saving the profile ends on MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals("李师傅的客户", db().getUser());
		// The service's own account data must carry the new name and the same icon URL the device
		// stored.
		JsonObject account = call("/app/public/sign", "tp", "user", "pno", user.getMobile(), "pwd", "123456").getAsJsonObject("data");
		assertEquals("李师傅的客户", account.get("name").getAsString());
		assertEquals(db().getUserAvatar(), account.get("icon").getAsString());
	}
}
