/*
 * Covers the account life cycle through the app's own screens, driven by AppHost against its
 * backend: registration with avatar and profile, input checks, login and token renewal, profile
 * and password changes, feedback, settings switches, logging out and quitting. Backend calls seed
 * users and read back what the app stored, and DataStore and MyApplication's session are read
 * directly for the app's own state. Intents the app sends to other apps (gallery, crop) collect in
 * host.outside and are answered with host.answerOutside, which is how the avatar steps are played.
 * The small helpers type text, wait for toasts, read the login pager's page and open the settings
 * tab.
 */
package com.bellenix.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chat.EMChatManager;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.activity.LoginRegActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.DateTime;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		// The app is shut down while its backend still answers; only then is the backend stopped.
		host.shutDown();
		host.backend.stop();
	}

	/**
	 * Sets the field's text directly, without key events; the overload below does the same inside
	 * a dialog.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private void waitForToast(final String text) {
		// String.valueOf turns a missing toast into "null", so the wait keeps polling rather than
		// throwing a NullPointerException.
		host.waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);
	}

	private static int page(LoginRegActivity login) {
		// The tests expect page 1 after a logout, a password reset and an expired token.
		return ((ViewPager) login.findViewById(R.id.loginregpager)).getCurrentItem();
	}

	@Test
	public void registerWithProfileAndAvatarThenTheSamePhoneIsRefused() throws Exception {
		host.launch();
		LoginRegActivity reg = host.waitFor(LoginRegActivity.class);
		reg.findViewById(R.id.need_reg).performClick();
		type(reg, R.id.regzhanghao, "13800000021");
		type(reg, R.id.regmima, "pw21");
		// The code the backend texted to this phone, so registration passes the code check.
		type(reg, R.id.regcode, host.backend.smsCode("13800000021"));
		reg.findViewById(R.id.btn_reg).performClick();
		// Registration success shows up as a dialog holding the displaying_name field; the wait
		// needs both.
		host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.displaying_name) != null, 5000);

		// the avatar from the gallery, cropped, comes back into a new profile dialog
		AlertDialog profile = ShadowAlertDialog.getLatestAlertDialog();
		profile.findViewById(R.id.add_head).performClick();
		profile.findViewById(R.id.picture).performClick();
		// Lets the app start the gallery pick; the newest intent sent out is the last one in
		// host.outside.
		host.step();
		assertEquals(Intent.ACTION_PICK, host.outside.get(host.outside.size() - 1).getAction());
		// Answering the pick with an image Uri makes the app ask for a crop next.
		host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("com.android.camera.action.CROP", host.outside.get(host.outside.size() - 1).getAction());
		// The crop answer carries the cropped picture as a 320 by 320 bitmap in the data extra.
		host.answerOutside(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		// Fetched again because the crop result brings back a new profile dialog.
		profile = ShadowAlertDialog.getLatestAlertDialog();
		type(profile, R.id.displaying_name, "Cai");
		type(profile, R.id.description, "hello");
		((RadioButton) profile.findViewById(R.id.female)).performClick();
		profile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		host.waitFor(MainActivity.class);
		int uid = DataStore.getCurrentUserId();
		JSONObject me = host.backend.call(uid, "/account/get_profile");
		assertEquals("Cai", me.getString("display_name"));
		assertEquals("hello", me.getString("description"));
		assertEquals("f", me.getString("gender"));
		// A non-empty img_hd_url shows the avatar was uploaded with the profile.
		assertTrue(me.getString("img_hd_url").length() > 0);

		// Registering the same phone again, with a freshly texted code, must fail.
		host.logOut().findViewById(R.id.need_reg).performClick();
		LoginRegActivity again = (LoginRegActivity) host.top();
		type(again, R.id.regzhanghao, "13800000021");
		type(again, R.id.regmima, "other");
		type(again, R.id.regcode, host.backend.smsCode("13800000021"));
		again.findViewById(R.id.btn_reg).performClick();
		host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("注册失败"), 5000);
	}

	@Test
	public void registrationChecksThePhonePasswordAndInviteCode() throws Exception {
		host.launch();
		LoginRegActivity reg = host.waitFor(LoginRegActivity.class);
		reg.findViewById(R.id.need_reg).performClick();
		type(reg, R.id.regzhanghao, "1380000002");
		type(reg, R.id.regmima, "pw22");
		type(reg, R.id.regcode, "123456");
		reg.findViewById(R.id.btn_reg).performClick();
		// Each check answers at once with a toast, so no wait is needed; they run in order phone,
		// password, code, each case fixing the earlier fields first.
		assertEquals("请输入11位手机号码", String.valueOf(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.regzhanghao, "13800000022");
		type(reg, R.id.regmima, "");
		reg.findViewById(R.id.btn_reg).performClick();
		assertEquals("请设置密码", String.valueOf(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.regmima, "pw22");
		type(reg, R.id.regcode, "");
		reg.findViewById(R.id.btn_reg).performClick();
		assertEquals("请输入邀请码", String.valueOf(ShadowToast.getTextOfLatestToast()));

		// a code the server did not text to this phone
		String code = host.backend.smsCode("13800000022");
		// Picks a code different from the texted one: if the real code is 000000, 111111 is typed,
		// else 000000.
		type(reg, R.id.regcode, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.btn_reg).performClick();
		host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("注册失败"), 5000);
		// The backend's lookup of the phone returns ret 1001 after the refused registration.
		assertEquals(1001, host.backend.call(0, "/user/show", "phone", "13800000022").getInt("ret"));
	}

	@Test
	public void aPhoneTypedWithItsCountryCodeLogsInAgainWhenTheTokenIsGone() {
		host.backend.createUser("13800000033", "pw33", "Cy");
		// The +86 prefix and spaces must reduce to the same 11-digit account.
		host.logIn("+86 138 0000 0033", "pw33", MainActivity.class);
		// a week on, the token is gone: the start logs in again with the phone and password kept
		DateTime issued = DateTime.now();
		// 8 × 24 × 3600 × 1000 = 691,200,000 ms, more than a week before now; the 1000L keeps the
		// product in long.
		issued.set(issued.toMillis(true) - 8 * 24 * 3600 * 1000L);
		MyApplication.getUserSession().setTokenReqDate(issued.format3339(false));
		// The restart must log in again by itself with the kept phone and password and reach the
		// main screen.
		host.restart();
		host.waitFor(MainActivity.class);
	}

	@Test
	public void logInRefusesAWrongPasswordAndAnotherAccountStartsWithoutTheLastOnesData() throws Exception {
		int ann = host.backend.createUser("13800000031", "pw31", "Ann");
		host.backend.createUser("13800000032", "pw32", "Bob");
		host.logIn("13800000031", "pw31", MainActivity.class);
		host.backend.call(ann, "/activity/create", "activity_title", "Ann's hike",
				"activity_start_date", "2037-01-01T08:00:00.000Z", "activity_end_date", "2037-01-02T08:00:00.000Z");
		host.restart();
		// After the restart Ann's outing is loaded into DataStore, which the next steps must not
		// carry over to Bob.
		host.waitUntil(() -> DataStore.getCurrentActivity() != null, 5000);

		LoginRegActivity login = host.logOut();
		type(login, R.id.zhanghao, "13800000032");
		type(login, R.id.mima, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("登录失败，请检查密码或登录名");
		// A wrong password leaves the login screen on top.
		assertTrue(host.top() instanceof LoginRegActivity);

		// Ann's outing, still open in memory, is not Bob's: he starts on the main screen
		host.logIn("13800000032", "pw32", MainActivity.class);
		// Bob's login clears the current outing that Ann's session left in memory.
		assertEquals(null, DataStore.getCurrentActivity());
		host.run(500);
		assertEquals("Bob", DataStore.getCurrentUser().getDisplayName());
	}

	@Test
	public void resetThePasswordWithTheTextedCodeThenLogInWithIt() {
		host.backend.createUser("13800000041", "old41", "Dan");
		host.launch();
		LoginRegActivity login = host.waitFor(LoginRegActivity.class);
		login.findViewById(R.id.forget_psw).performClick();
		type(login, R.id.account, "1380000004");
		type(login, R.id.newpsw, "new41");
		// A 10-digit phone is refused with a toast before anything is sent.
		login.findViewById(R.id.btn_reset).performClick();
		assertEquals("请输入正确的手机号码", String.valueOf(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.account, "13800000041");
		login.findViewById(R.id.get_code).performClick();
		waitForToast("验证码已发送给手机");

		String code = host.backend.smsCode("13800000041");
		type(login, R.id.newpsw, "new41");
		// The same trick as in registration: a code that differs from the texted one fails the
		// reset.
		type(login, R.id.code, code.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.btn_reset).performClick();
		waitForToast("重置密码失败，请重试");

		type(login, R.id.code, code);
		login.findViewById(R.id.btn_reset).performClick();
		waitForToast("密码重置成功");
		// A successful reset brings the pager to page 1 and the new password works.
		assertEquals(1, page(login));
		host.logIn("13800000041", "new41", MainActivity.class);
	}

	@Test
	public void aTokenWithUnderAnHourLeftIsRenewedAtStart() {
		host.signIn("13800000051", "pw51", "Eve");
		// six days and a half hour on: half an hour is left of the week the server gave
		DateTime issued = DateTime.now();
		// 7 × 24 × 3600 − 1800 = 603,000 s ago, so 1,800 s of the 604,800 s week remain.
		issued.set(issued.toMillis(true) - (7 * 24 * 3600 - 1800) * 1000L);
		MyApplication.getUserSession().setTokenReqDate(issued.format3339(false));

		host.restart();
		host.waitFor(MainActivity.class);
		// Time left = expiry seconds × 1000 minus the time since the stored request date; over a
		// day (86,400,000 ms) shows the token was renewed at start.
		long left = MyApplication.getUserSession().getTokenExpInSeconds() * 1000L
				- (System.currentTimeMillis() - MyApplication.getUserSession().getTokenReqDate().toMillis(true));
		assertTrue(left > 24 * 3600 * 1000L);
	}

	@Test
	public void aCallTheServerAnswersWithAnExpiredTokenLeadsBackToTheLoginPage() {
		MainActivity main = host.signIn("13800000052", "pw52", "Fay");
		// The next call the app makes gets an expired-token answer; sending feedback is that call.
		host.backend.expireToken(DataStore.getCurrentUserId());

		main.showTab(3);
		host.step();
		shadowOf(main).clickMenuItem(R.id.feed);
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		type(feedback, R.id.feedback, "slow map");
		feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The expired token sends the app to the login pager at page 1, and logging in again
		// works.
		LoginRegActivity login = host.waitFor(LoginRegActivity.class);
		assertEquals(1, page(login));
		host.logIn("13800000052", "pw52", MainActivity.class);
	}

	/** The main screen on its settings tab, as the left menu opens it. */
	private FragmentProfile profileTab(MainActivity main) {
		main.showTab(3);
		// Lets the tab's fragment build its views before the test reads them.
		host.step();
		return (FragmentProfile) main.profileFragment;
	}

	@Test
	public void editTheProfileWithAnAvatarThatComesBackOnAnotherLogin() throws Exception {
		// createUser returns the uid, which sets Gus's gender to m before the app logs in.
		host.backend.call(host.backend.createUser("13800000061", "pw61", "Gus"), "/account/update_profile", "gender", "m");
		MainActivity main = host.logIn("13800000061", "pw61", MainActivity.class);
		FragmentProfile profile = profileTab(main);
		shadowOf(main).clickMenuItem(R.id.edit);
		type(main, R.id.etmyname, "Gus B");
		type(main, R.id.etmyslogan, "on the road");
		main.findViewById(R.id.gender).performClick();
		main.findViewById(R.id.myhead).performClick();
		// The first item of the picture dialog leads, after a step, to an outside intent, answered
		// below with an image Uri; the app then asks for a crop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.step();
		host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		Intent crop = host.outside.get(host.outside.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop target is the file in the crop intent's output extra; a 100 by 100 JPEG is
		// written there, and the crop is answered with an empty intent.
		java.io.FileOutputStream out = new java.io.FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath());
		Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		host.answerOutside(Activity.RESULT_OK, new Intent());
		shadowOf(main).clickMenuItem(R.id.edit_ok);
		waitForToast("更新成功");
		// A successful save ends edit mode.
		assertFalse(profile.editing);

		int gus = DataStore.getCurrentUserId();
		JSONObject me = host.backend.call(gus, "/account/get_profile");
		assertEquals("Gus B", me.getString("display_name"));
		assertEquals("on the road", me.getString("description"));
		// One tap on gender turned m into f.
		assertEquals("f", me.getString("gender"));
		String avatar = me.getString("img_hd_url");
		assertTrue(avatar.length() > 0);

		// on a phone without the picture (here: its files gone, another account used in between)
		host.logOut();
		// Deletes every local file ending in profilehead.jpg so the picture must come from the
		// server.
		for (java.io.File f : main.getFilesDir().listFiles()) {
			if (f.getName().endsWith("profilehead.jpg"))
				f.delete();
		}
		host.signIn("13800000062", "pw62", "Hal");
		host.logOut();
		host.logIn("13800000061", "pw61", MainActivity.class);
		// The picture reappears only after the app fetches it again for Gus's login.
		host.waitUntil(() -> DataStore.getCurrentUser().loadPic("profilehead.jpg") != null, 5000);
		assertEquals("Gus B", DataStore.getCurrentUser().getDisplayName());
	}

	@Test
	public void aProfileUpdateThatFailsRollsTheFieldsBack() {
		MainActivity main = host.signIn("13800000063", "pw63", "Ida");
		profileTab(main);
		String gender = DataStore.getCurrentUser().getGender();
		shadowOf(main).clickMenuItem(R.id.edit);
		type(main, R.id.etmyname, "Ivy");
		main.findViewById(R.id.gender).performClick();
		// The gender tap changes the cached user at once, before any save.
		assertTrue(!gender.equals(DataStore.getCurrentUser().getGender()));
		// With the backend down the save fails, and name and gender must return to their earlier
		// values.
		host.backend.stop();
		shadowOf(main).clickMenuItem(R.id.edit_ok);
		host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("个人设定更新失败"), 5000);
		assertEquals("Ida", ((EditText) main.findViewById(R.id.etmyname)).getText().toString());
		assertEquals("Ida", DataStore.getCurrentUser().getDisplayName());
		assertEquals(gender, DataStore.getCurrentUser().getGender());
	}

	@Test
	public void changeThePasswordThenLogInWithTheNewOne() {
		MainActivity main = host.signIn("13800000064", "pw64", "Jo");
		profileTab(main);
		shadowOf(main).clickMenuItem(R.id.reset_psw);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		type(dialog, R.id.newpwd1, "new64");
		type(dialog, R.id.newpwd2, "typo64");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
		// Mismatched entries are refused with a toast after one step, before any backend call.
		assertEquals("更改密码失败：两次输入密码不一致", String.valueOf(ShadowToast.getTextOfLatestToast()));

		shadowOf(main).clickMenuItem(R.id.reset_psw);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		type(dialog, R.id.newpwd1, "new64");
		type(dialog, R.id.newpwd2, "new64");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("密码更改成功");
		host.logOut();
		// After the change, only the new password is used to log in.
		host.logIn("13800000064", "new64", MainActivity.class);
	}

	@Test
	public void sendFeedback() throws Exception {
		MainActivity main = host.signIn("13800000065", "pw65", "Kay");
		profileTab(main);
		shadowOf(main).clickMenuItem(R.id.feed);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) dialog.findViewById(R.id.radio_advice)).setChecked(true);
		type(dialog, R.id.feedback, "dark mode please");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("感谢支持，反馈已收到");
		// The newest entry the backend received; the advice radio gives the title 建议, and the
		// user's phone is sent with it.
		JSONObject sent = host.backend.feedback().get(host.backend.feedback().size() - 1);
		assertEquals("建议", sent.getString("title"));
		assertEquals("dark mode please", sent.getString("content"));
		assertEquals("13800000065", sent.getString("phone"));
	}

	@Test
	public void soundVibrateAndHintSwitchesOutliveARestart() {
		MainActivity main = host.signIn("13800000066", "pw66", "Lu");
		profileTab(main);
		((Switch) main.findViewById(R.id.sndswc)).setChecked(false);
		((Switch) main.findViewById(R.id.helpswc)).setChecked(false);

		host.restart();
		main = host.waitFor(MainActivity.class);
		profileTab(main);
		assertFalse(((Switch) main.findViewById(R.id.sndswc)).isChecked());
		// The vibrate switch was not touched, so it stays on.
		assertTrue(((Switch) main.findViewById(R.id.vbswc)).isChecked());
		assertFalse(((Switch) main.findViewById(R.id.helpswc)).isChecked());
		// The hint switch is stored as the left-menu indicator in the session.
		assertFalse(MyApplication.getUserSession().isIndicatorOn("INDICATOR_LEFT_MENU"));
	}

	@Test
	public void logOutEndsTheSessionSoTheNextStartAsksToLogIn() {
		host.signIn("13800000071", "pw71", "Max");
		// logOut lands on the login pager at page 1.
		assertEquals(1, page(host.logOut()));
		// The engine service is removed from MyApplication within 3000 of the wait, and chat is
		// disconnected.
		host.waitUntil(() -> MyApplication.getService("BMSShortDataEngine") == null, 3000);
		assertFalse(EMChatManager.getInstance().isConnected());

		host.restart();
		// After the restart the app asks to log in again instead of restoring the session.
		assertEquals(1, page(host.waitFor(LoginRegActivity.class)));
	}

	@Test
	public void quitLeavesChatStopsTheEngineAndEndsTheProcess() {
		MainActivity main = host.signIn("13800000072", "pw72", "Ned");
		profileTab(main);
		// Chat must be connected first, so quitting is what disconnects it.
		host.waitUntil(() -> EMChatManager.getInstance().isConnected(), 5000);
		shadowOf(main).clickMenuItem(R.id.quitapp);
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// exitOf runs the confirmation click and returns the process's exit code, expected 0.
		assertEquals(0, host.exitOf(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertTrue(main.isFinishing());
		assertFalse(EMChatManager.getInstance().isConnected());
		host.step();
		// After a step the engine service is gone from MyApplication.
		assertEquals(null, MyApplication.getService("BMSShortDataEngine"));
	}
}
