/*
 * Tests of one outing's screen, InHuodongTabActivity with its detail fragment. They cover the
 * details and their popups and the place on the map, the owner's status and head-count changes,
 * and invitations by friend list, phone contacts or typed numbers. They also cover quitting,
 * cancelling, removing an ended outing, sharing through WeChat, admin roles on member cards and
 * the prompt for an overdue outing. Each test creates its users and outing straight on
 * host.backend and then logs in; a user with an outing lands on that outing's screen. The rollback
 * cases delete the outing on the server to make the next change fail, then check that both the
 * cached Outting in DataStore and the views keep their earlier values.
 */
package com.bellenix.app.activity;

import static com.bellenix.app.fragment.OutingScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ShareResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.DateTime;

/** One outing's screen (InHuodongTabActivity with FragmentInHuodongDetail). */
@RunWith(RobolectricTestRunner.class)
public class OutingHubTest {
	/**
	 * A fresh host per test; its backend is stopped after the test.
	 */
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	/**
	 * Reads a TextView's text by id from a whole screen; the View overload below does the same
	 * within one row.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theDetailsWithTheirPopupsAndThePlaceOnTheMap() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		// The plan is a JSON array of entries with an RFC 3339 time, here 25 hours ahead, and a
		// content text that the schedule view must contain.
		String plan = "[{\"mTime\":\"" + DateTime.now().addHours(25).format3339(false) + "\",\"mContent\":\"meet at the gate\"}]";
		outing(host.backend, ann, "Hike", 24, "activity_detail", "bring water", "activity_place",
				"baidu::39.9087::116.4712::星河广场", "activity_plan", plan);
		InHuodongTabActivity hub = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		// Gives the detail fragment time to fill its views before they are read.
		host.run(500);
		assertEquals("Hike", text(hub, R.id.huodongtitile));
		assertEquals("bring water", text(hub, R.id.desc_text));
		assertEquals("星河广场", text(hub, R.id.address_text));
		assertTrue(text(hub, R.id.schedule_text), text(hub, R.id.schedule_text).contains("meet at the gate"));

		hub.findViewById(R.id.desc).performClick();
		HuodongDetailPopupActivity popup = host.waitFor(HuodongDetailPopupActivity.class);
		assertEquals("bring water", text(popup, R.id.desc_text));
		// Each popup is closed, and the hub is waited for, before the next view is clicked.
		popup.finish();
		host.waitFor(InHuodongTabActivity.class);
		hub.findViewById(R.id.schedule).performClick();
		popup = host.waitFor(HuodongDetailPopupActivity.class);
		assertTrue(text(popup, R.id.schedule_text).contains("meet at the gate"));
		popup.finish();
		host.waitFor(InHuodongTabActivity.class);

		hub.findViewById(R.id.address).performClick();
		BaiduMapActivity map = host.waitFor(BaiduMapActivity.class);
		// The place marker is the first overlay, at the coordinates taken from the place string.
		Marker marker = (Marker) map.baiduMap.getOverlays().get(0);
		assertEquals(39.9087, marker.getPosition().latitude, 1e-6);
		assertEquals(116.4712, marker.getPosition().longitude, 1e-6);
		assertNotNull(map.baiduMap.getInfoWindow());
	}

	@Test
	public void theOwnerChangesTheStatusAndTheHeadCountsWhichRollBackOnError() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int id = outing(host.backend, ann, "Hike", 24);
		InHuodongTabActivity hub = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		// The cached outing is held so the rollback checks below can read its fields directly.
		Outting hike = (Outting) DataStore.activities.get(id);

		// Choosing ongoing in the status dialog must store started on the server.
		shadowOf(hub).clickMenuItem(R.id.status);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) dialog.findViewById(R.id.status_ongoing)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> "状态更新成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("started", host.backend.call(ann, "/activity/detail", "activity_id", "" + id).getString("activity_status"));

		shadowOf(hub).clickMenuItem(R.id.statics);
		// The order is male, female, children, cars: the server stores the first three as
		// attendee_sum [3,2,1] and the cars as the first vehicle_sum entry.
		editCounts("3", "2", "1", "1");
		host.waitUntil(() -> "成员及车辆修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("3", text(hub, R.id.male_num));
		JSONObject o = host.backend.call(ann, "/activity/detail", "activity_id", "" + id);
		assertEquals("[3,2,1]", o.getJSONArray("attendee_sum").toString());
		assertEquals(1, o.getJSONArray("vehicle_sum").getInt(0));

		// the outing is gone on the server (cancelled on another phone): the changes are undone
		host.backend.call(ann, "/activity/delete", "activity_id", "" + id);
		shadowOf(hub).clickMenuItem(R.id.statics);
		editCounts("9", "9", "9", "9");
		// The failed save restores the cached counts and the shown value to the last saved 3 and
		// 1, not the 9s just entered.
		host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成员及车辆修改失败"), 5000);
		assertEquals(3, hike.people.maleSum);
		assertEquals(1, hike.people.carSum);
		assertEquals("3", text(hub, R.id.male_num));

		shadowOf(hub).clickMenuItem(R.id.status);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) dialog.findViewById(R.id.status_close)).setChecked(true);
		// Closing fails the same way, and the cached status stays 3 instead of 4, the value a
		// closed outing takes in the overdue test below.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("状态更新失败"), 5000);
		assertEquals(3, hike.getStatus());
	}

	/**
	 * Fills the four count fields of the latest dialog and presses its positive button.
	 */
	private static void editCounts(String male, String female, String children, String cars) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.male_num)).setText(male);
		((EditText) dialog.findViewById(R.id.female_num)).setText(female);
		((EditText) dialog.findViewById(R.id.children_num)).setText(children);
		((EditText) dialog.findViewById(R.id.car_num)).setText(cars);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void inviteFriendsPhoneContactsAndTypedNumbers() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int carl = host.backend.createUser("13800000003", "pc", "Carl");
		int dan = host.backend.createUser("13800000004", "pd", "Dan");
		int eve = host.backend.createUser("13800000005", "pe", "Eve");
		// Carl is reached as a friend, Dan only through the phone book, and Eve only by a typed
		// number.
		befriend(host.backend, ann, carl);
		host.phoneBook.add("Dan", "13800000004", "D");
		int id = outing(host.backend, ann, "Hike", 24);
		InHuodongTabActivity hub = host.logIn("13800000001", "pa", InHuodongTabActivity.class);

		shadowOf(hub).clickMenuItem(R.id.add);
		// The invite dialog's items are 0 for friends, 1 for phone contacts and 2 for typed
		// numbers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog friends = ShadowAlertDialog.getLatestAlertDialog();
		pick((ListView) friends.findViewById(R.id.selectpengyoulist), "Carl");
		friends.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()), 5000);

		shadowOf(hub).clickMenuItem(R.id.add);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
		pick((ListView) contacts.findViewById(R.id.selectContactlist), "Dan");
		// The toast is reset so the wait below cannot match the identical toast left by the
		// previous invitation.
		ShadowToast.reset();
		contacts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()), 5000);

		shadowOf(hub).clickMenuItem(R.id.add);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) typed.findViewById(R.id.input)).setText("138-0000-0005");
		// A number with dashes is refused: the toast explains the allowed format and the dialog
		// stays open for a fix.
		typed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
		assertEquals("输入格式不正确，只能输入电话号码和逗号", ShadowToast.getTextOfLatestToast());
		assertTrue(typed.isShowing());
		((EditText) typed.findViewById(R.id.input)).setText("13800000005,13900000009");
		// Two comma-separated numbers are sent; the second has no account and does not appear
		// among the invited uids below.
		ShadowToast.reset();
		typed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(typed.isShowing());

		// The unconfirmed list holds the three invited users in the order they were invited.
		assertEquals("[" + carl + "," + dan + "," + eve + "]", host.backend.call(ann, "/activity/detail", "activity_id", "" + id)
				.getJSONArray("unconfirmed_member_uid_list").toString());
	}

	@Test
	public void aMemberQuits() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int bob = host.backend.createUser("13800000002", "pb", "Bob");
		int id = outing(host.backend, bob, "BobTrip", 24, "invitees", "" + ann);
		// The invited user accepts with decision 0 and a head count of one man, which makes her a
		// confirmed member able to quit.
		host.backend.call(ann, "/activity/reply", "activity_id", "" + id, "decision", "0", "attendee_sum", "1,0,0");
		InHuodongTabActivity hub = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		shadowOf(hub).clickMenuItem(R.id.quit);
		assertEquals("活动成员将收到你退出的消息。", OutingTest.dialogMessage());
		OutingTest.confirm();
		MainActivity main = host.waitFor(MainActivity.class);
		// After the quit, the owner sees the confirmed member list shrink to 1.
		host.waitUntil(() -> host.backend.call(bob, "/activity/detail", "activity_id", "" + id)
				.optJSONArray("confirmed_member_uid_list").length() == 1, 5000);
		// Page 1 of the main screen's outing lists must no longer name the outing once it is shown
		// and refreshed.
		showPage(main, 1);
		host.run(300);
		assertEquals("", names(main, 1));
	}

	@Test
	public void theOwnerCancels() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int id = outing(host.backend, ann, "Hike", 24);
		InHuodongTabActivity hub = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		shadowOf(hub).clickMenuItem(R.id.delete);
		assertEquals("活动成员将收到活动取消的消息。", OutingTest.dialogMessage());
		OutingTest.confirm();
		MainActivity main = host.waitFor(MainActivity.class);
		// Once cancelled, the detail call answers with a non-zero ret, and the hosted list on page
		// 0 becomes empty.
		host.waitUntil(() -> host.backend.call(ann, "/activity/detail", "activity_id", "" + id).optInt("ret") != 0, 5000);
		host.run(300);
		assertEquals("", names(main, 0));
	}

	@Test
	public void anEndedOutingIsOpenedFromTheHostedListAndRemoved() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		// Starting 48 hours ago places the whole outing in the past, and the closed status hides
		// it until include_closed is chosen.
		int id = outing(host.backend, ann, "Done", -48);
		host.backend.call(ann, "/activity/update", "activity_id", "" + id, "activity_status", "closed");
		MainActivity main = host.logIn("13800000001", "pa", MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.include_closed);
		host.step();
		clickRow(list(main, 0), "Done");
		InHuodongTabActivity hub = host.waitFor(InHuodongTabActivity.class);
		shadowOf(hub).clickMenuItem(R.id.remove);
		assertEquals("删除后可能无法回复！", OutingTest.dialogMessage());
		OutingTest.confirm();
		host.waitFor(MainActivity.class);
		host.waitUntil(() -> host.backend.call(ann, "/activity/detail", "activity_id", "" + id).optInt("ret") != 0, 5000);
		// Removal also drops the outing from the DataStore cache.
		assertNull(DataStore.activities.get(id));
	}

	@Test
	public void shareThroughWeChat() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		outing(host.backend, ann, "Hike", 24, "activity_detail", "bring water");
		InHuodongTabActivity hub = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		shadowOf(hub).clickMenuItem(R.id.share);
		// Without the WeChat package installed, sharing ends at a toast and sends nothing.
		host.step();
		assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());

		installWeChat();
		shadowOf(hub).clickMenuItem(R.id.share);
		host.step();
		Intent toWeChat = host.outside.get(host.outside.size() - 1);
		// The intent is matched by its package, or by its component's package when no package is
		// set.
		assertEquals("com.tencent.mm", toWeChat.getPackage() != null ? toWeChat.getPackage() : toWeChat.getComponent().getPackageName());
		assertEquals("Hike", toWeChat.getStringExtra("wx_title"));
		assertEquals("bring water", toWeChat.getStringExtra("wx_description"));

		// WeChat answers through the app's entry activity
		ShareResp resp = new ShareResp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		Bundle extras = new Bundle();
		// The response is packed into extras and delivered to WXEntryActivity, which shows the
		// success text and gives the hub back.
		resp.toBundle(extras);
		hub.startActivity(new Intent(hub, com.bellenix.app.wxapi.WXEntryActivity.class).putExtras(extras));
		host.waitFor(InHuodongTabActivity.class);
		assertEquals(hub.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Registers a fake WeChat package with Robolectric's package manager, with one launcher
	 * activity answering both the LAUNCHER and the INFO main intents; the share step then treats
	 * WeChat as installed.
	 */
	private static void installWeChat() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(pm).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.tencent.mm";
		launcher.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), launcher);
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage("com.tencent.mm"), launcher);
	}

	@Test
	public void theOwnerSetsAndRevokesAnAdminOnAMemberCardRolledBackOnError() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int bob = host.backend.createUser("13800000002", "pb", "Bob");
		int id = outing(host.backend, ann, "Hike", 24, "invitees", "" + bob);
		host.backend.call(bob, "/activity/reply", "activity_id", "" + id, "decision", "0", "attendee_sum", "1,0,0");
		InHuodongTabActivity hub = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		host.run(500);
		// The person tab lists the members; the wait for two rows covers the owner and the one
		// confirmed member.
		hub.findViewById(R.id.person).performClick();
		ListView members = (ListView) hub.findViewById(R.id.pengyoulist);
		host.waitUntil(() -> members.getAdapter().getCount() == 2, 5000);

		// The same button on a card toggles the admin role, and its question depends on the
		// member's current role.
		card(members, "Bob").findViewById(R.id.task).performClick();
		assertEquals("指定为管理员？", OutingTest.dialogMessage());
		OutingTest.confirm();
		host.waitUntil(() -> "设置管理员成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("[" + bob + "]", host.backend.call(ann, "/activity/detail", "activity_id", "" + id).getJSONArray("admin_list").toString());
		// The card is looked up again each time, since the list may rebind its rows after a
		// change.
		assertEquals("管理员", text(card(members, "Bob"), R.id.role));

		card(members, "Bob").findViewById(R.id.task).performClick();
		assertEquals("撤销管理员？", OutingTest.dialogMessage());
		OutingTest.confirm();
		host.waitUntil(() -> "取消管理员成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("[]", host.backend.call(ann, "/activity/detail", "activity_id", "" + id).getJSONArray("admin_list").toString());
		assertEquals("成员", text(card(members, "Bob"), R.id.role));

		// the outing is gone on the server: the new admin is taken back
		host.backend.call(ann, "/activity/delete", "activity_id", "" + id);
		card(members, "Bob").findViewById(R.id.task).performClick();
		OutingTest.confirm();
		host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("设置管理员失败"), 5000);
		// After the failure the cached outing no longer gives Bob the admin role, and his card
		// says member again.
		assertFalse(((Outting) DataStore.activities.get(id)).hasAdminRole(bob));
		assertEquals("成员", text(card(members, "Bob"), R.id.role));
	}

	/**
	 * Returns the first laid-out member row whose name matches exactly, or fails with the name.
	 */
	private static View card(ListView members, String name) {
		for (View row : rows(members)) {
			if (text(row, R.id.pengyouname).equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no card of " + name);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Ann's outing started five hours ago and was planned to end three hours ago; returns its id. */
	private int overdue(int ann) {
		int id = outing(host.backend, ann, "Hike", -5);
		host.backend.call(ann, "/activity/update", "activity_id", "" + id, "activity_status", "started");
		return id;
	}

	@Test
	public void theOwnerOfAnOverdueOutingEndsItNow() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int id = overdue(ann);
		host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		// On login the owner of an overdue, started outing is asked at once whether to end it.
		assertEquals("已超过计划活动结束时间，是否结束活动？", OutingTest.dialogMessage());
		OutingTest.confirm();
		host.waitUntil(() -> "closed".equals(host.backend.call(ann, "/activity/detail", "activity_id", "" + id).optString("activity_status")), 5000);
		// Confirming closes it on the server, and the cache then shows status 4.
		host.waitUntil(() -> ((Outting) DataStore.activities.get(id)).getStatus() == 4, 5000);
	}

	@Test
	public void theOwnerOfAnOverdueOutingExtendsItADay() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int id = overdue(ann);
		host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		// The negative button extends the outing, and its new end must fall within ten minutes of
		// one day from now.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.step();
		long inADay = System.currentTimeMillis() + 24 * 3600 * 1000L;
		host.waitUntil(() -> Math.abs(endOf(ann, id) - inADay) < 10 * 60 * 1000L, 5000);
		assertEquals("started", host.backend.call(ann, "/activity/detail", "activity_id", "" + id).getString("activity_status"));
	}

	/**
	 * Parses the server's RFC 3339 end date into milliseconds for comparison.
	 */
	private long endOf(int uid, int id) {
		DateTime end = DateTime.create();
		end.parse3339(host.backend.call(uid, "/activity/detail", "activity_id", "" + id).optString("activity_end_date"));
		return end.toMillis(false);
	}

	@Test
	public void aMemberIsNotAskedToEndAnOverdueOuting() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int bob = host.backend.createUser("13800000002", "pb", "Bob");
		int id = outing(host.backend, bob, "BobTrip", -5, "invitees", "" + ann);
		host.backend.call(bob, "/activity/update", "activity_id", "" + id, "activity_status", "started");
		host.backend.call(ann, "/activity/reply", "activity_id", "" + id, "decision", "0", "attendee_sum", "1,0,0");
		host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		// Waits 300 ms so a prompt would have time to show. The check passes with no dialog at
		// all, or with a dialog asking something else.
		host.run(300);
		android.app.Dialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(latest == null || !"已超过计划活动结束时间，是否结束活动？".equals(OutingTest.dialogMessage()));
	}
}
