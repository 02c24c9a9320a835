/*
 * Drives the outing editor (AddHuodongActivity) through real screens under Robolectric against the
 * in-process backend held by AppHost, and checks both the UI and what the backend stored. Each
 * test creates users on the backend, logs in, moves through the map, friend-picker and date-picker
 * screens, and publishes, saves, or drops the outing. It then asserts on dialogs, toasts and
 * lists, and queries the backend or the static DataStore. The two helpers read whichever
 * AlertDialog was shown last, so each test runs host.step() after the menu click that raises a
 * dialog and before reading or confirming it.
 */
package com.bellenix.app.activity;

import static com.bellenix.app.fragment.OutingScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.noneui.cache.DataStore;

import java.util.Calendar;

/** Creating, editing and drafting an outing (AddHuodongActivity). */
@RunWith(RobolectricTestRunner.class)
public class OutingTest {
	private final AppHost host = new AppHost();

	/**
	 * Shuts the app host down before stopping the backend. Tests that stopped the backend mid-run
	 * to cut the network still pass through this second stop.
	 */
	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	/**
	 * Presses the positive button of the latest dialog. That is whichever dialog appeared last, so
	 * it must follow the step that shows the intended one.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * String.valueOf turns a null message into the text "null", so a dialog without a message
	 * fails the assertEquals instead of throwing.
	 */
	static String dialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void createAnOutingWithAPlaceFromTheMapAndAnInvitee() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int bob = host.backend.createUser("13800000002", "pb", "Bob");
		befriend(host.backend, ann, bob);
		// Places the phone at a fixed location before login. The map screen later draws exactly
		// one overlay for it, which the wait at the map depends on.
		locateAt(39.9816, 116.4830);
		MainActivity main = host.logIn("13800000001", "pa", MainActivity.class);

		shadowOf(main).clickMenuItem(R.id.add);
		AddHuodongActivity add = host.waitFor(AddHuodongActivity.class);
		((EditText) add.findViewById(R.id.add_hd_title)).setText("Hike");
		((EditText) add.findViewById(R.id.add_hd_desc)).setText("bring water");

		add.findViewById(R.id.add_hd_place).performClick();
		final BaiduMapActivity map = host.waitFor(BaiduMapActivity.class);
		// The POI click is only simulated after the map has drawn the phone's marker, so the map
		// is ready to take it.
		host.waitUntil(() -> map.baiduMap.getOverlays().size() == 1, 5000); // the phone's own marker
		// A tapped point of interest followed by the send menu item returns its name to the
		// editor. There it is compared after trim, so padding around the name in the place field
		// passes.
		map.baiduMap.performMapPoiClick(new MapPoi("星河广场", new LatLng(39.9087, 116.4712)));
		shadowOf(map).clickMenuItem(R.id.send);
		host.waitFor(AddHuodongActivity.class);
		assertEquals("星河广场", ((TextView) add.findViewById(R.id.add_hd_place)).getText().toString().trim());

		add.findViewById(R.id.add_hd_invitee_row).performClick();
		SelectPengyouPopupActivity picker = host.waitFor(SelectPengyouPopupActivity.class);
		pick((ListView) picker.findViewById(R.id.selectcontactlist), "Bob");
		picker.findViewById(R.id.selectok).performClick();
		host.waitFor(AddHuodongActivity.class);

		// Publishing a new outing first asks for confirmation. The message counts the friends to
		// be invited, here one: Bob.
		shadowOf(add).clickMenuItem(R.id.publish);
		host.step();
		assertEquals("发布后将邀请1位好友参加。", dialogMessage());
		confirm();
		host.waitFor(MainActivity.class);
		assertEquals("活动已发布", ShadowToast.getTextOfLatestToast());

		// Reads the list from Bob's account: as an invitee he already sees the outing. The place
		// is checked with contains, so extra text stored around the picked name still passes.
		JSONObject o = host.backend.call(bob, "/activity/list").getJSONArray("activity_lists").getJSONObject(0);
		assertEquals("Hike", o.getString("activity_title"));
		assertEquals("bring water", o.getString("activity_detail"));
		assertTrue(o.getString("activity_place"), o.getString("activity_place").contains("星河广场"));
		// Gives the main screen 300 ms to refresh before its first list is read.
		host.run(300);
		assertEquals("Hike", names(main, 0));
	}

	@Test
	public void editAnOutingAndMakeAMemberItsAdmin() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int bob = host.backend.createUser("13800000002", "pb", "Bob");
		int id = outing(host.backend, ann, "Hike", 24, "invitees", "" + bob);
		// Bob replies to the invitation before Ann logs in. This makes him a member of the running
		// outing, so the admin picker can offer him.
		host.backend.call(bob, "/activity/reply", "activity_id", "" + id, "decision", "0", "attendee_sum", "1,0,0");
		// the owner's open outing is the current one: the app opens on it
		InHuodongTabActivity hub = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		shadowOf(hub).clickMenuItem(R.id.edit);
		AddHuodongActivity edit = host.waitFor(AddHuodongActivity.class);
		assertEquals("Hike", ((EditText) edit.findViewById(R.id.add_hd_title)).getText().toString());
		((EditText) edit.findViewById(R.id.add_hd_title)).setText("Long hike");
		// the admins of a running outing are picked among its members
		edit.findViewById(R.id.add_hd_admin_row).performClick();
		SelectPengyouPopupActivity picker = host.waitFor(SelectPengyouPopupActivity.class);
		pick((ListView) picker.findViewById(R.id.selectcontactlist), "Bob");
		picker.findViewById(R.id.selectok).performClick();
		host.waitFor(AddHuodongActivity.class);
		// Publishing an edit shows no confirmation dialog here: the editor goes straight back to
		// the outing hub with the toast.
		shadowOf(edit).clickMenuItem(R.id.publish);
		host.waitFor(InHuodongTabActivity.class);
		assertEquals("活动已修改", ShadowToast.getTextOfLatestToast());
		JSONObject o = host.backend.call(ann, "/activity/detail", "activity_id", "" + id);
		assertEquals("Long hike", o.getString("activity_title"));
		// The admin list must hold exactly Bob's id, nothing more.
		assertEquals("[" + bob + "]", o.getJSONArray("admin_list").toString());
	}

	@Test
	public void aNewOutingThatFailsToPublishStaysInTheEditorAndCanBeKept() throws Exception {
		host.backend.createUser("13800000001", "pa", "Ann");
		MainActivity main = host.logIn("13800000001", "pa", MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.add);
		AddHuodongActivity add = host.waitFor(AddHuodongActivity.class);
		((EditText) add.findViewById(R.id.add_hd_title)).setText("Hike");
		// Stopping the backend after the editor is open makes only the publish call fail.
		host.backend.stop(); // the server cannot be reached
		shadowOf(add).clickMenuItem(R.id.publish);
		host.step();
		confirm();
		// Polls up to 20000 ms for the failure toast. String.valueOf keeps a missing toast (null)
		// from throwing before one appears.
		host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发布失败"), 20000);
		// After a failed publish the editor stays the top activity rather than returning to the
		// main screen.
		assertSame(add, host.top());
		// Backing out of the unpublished editor keeps the outing locally. It then shows in the
		// main list, and its status in DataStore compares equal to 0.
		add.onBackPressed();
		main = host.waitFor(MainActivity.class);
		assertEquals("Hike", names(main, 0));
		assertEquals(0, ((com.bellenix.app.noneui.huodong.Outting) DataStore.joinedActivities.valueAt(0)).getStatus());
	}

	@Test
	public void aDraftIsKeptAcrossARestartAndPublishedFromTheHostedList() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		MainActivity main = host.logIn("13800000001", "pa", MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.add);
		AddHuodongActivity add = host.waitFor(AddHuodongActivity.class);
		((EditText) add.findViewById(R.id.add_hd_title)).setText("Picnic");
		// Back from a new, unpublished outing saves it as a draft and shows the saved-as-draft
		// toast.
		add.onBackPressed();
		main = host.waitFor(MainActivity.class);
		assertEquals("已保存为草稿", ShadowToast.getTextOfLatestToast());
		assertEquals("Picnic", names(main, 0));

		// The restart checks that the draft outlives the process, not only the in-memory list.
		host.restart();
		main = host.waitFor(MainActivity.class);
		host.run(300);
		assertEquals("Picnic", names(main, 0));
		// Tapping a draft row reopens it in the editor with its fields filled in, from where it
		// can be published.
		clickRow(list(main, 0), "Picnic");
		add = host.waitFor(AddHuodongActivity.class);
		assertEquals("Picnic", ((EditText) add.findViewById(R.id.add_hd_title)).getText().toString());
		shadowOf(add).clickMenuItem(R.id.publish);
		host.step();
		confirm();
		host.waitFor(MainActivity.class);
		assertEquals("Picnic", host.backend.call(ann, "/activity/list").getJSONArray("activity_lists").getJSONObject(0).getString("activity_title"));

		// published, it is no draft any more: after another restart only the outing is left
		host.restart();
		// Once published, the outing is the user's current one, so after a restart the app opens
		// on the outing hub, and no draft is left in joinedActivities.
		host.waitFor(InHuodongTabActivity.class);
		assertEquals(0, DataStore.joinedActivities.size());
	}

	@Test
	public void aMissingTitleAndAnEndBeforeTheStartAreRefused() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		MainActivity main = host.logIn("13800000001", "pa", MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.add);
		AddHuodongActivity add = host.waitFor(AddHuodongActivity.class);
		// The end-time row opens a date dialog. Setting yesterday's date makes the end fall before
		// the start.
		add.findViewById(R.id.add_hd_end).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(yesterday.get(Calendar.YEAR),
				yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the picked date reach the editor before publish validates it.
		host.step();

		shadowOf(add).clickMenuItem(R.id.publish);
		host.step();
		// Validation gathers every error into one dialog, each line ending in \r\n: here the
		// missing title, then the end before the start.
		assertEquals("没有活动标题\r\n结束时间不能早于开始时间\r\n", dialogMessage());
		confirm();
		((EditText) add.findViewById(R.id.add_hd_title)).setText("Hike");
		shadowOf(add).clickMenuItem(R.id.publish);
		host.step();
		// With a title set, only the date error remains. Publishing is refused and nothing reaches
		// the server, so the activity list stays empty.
		assertEquals("结束时间不能早于开始时间\r\n", dialogMessage());
		host.run(300);
		assertSame(add, host.top());
		assertEquals(0, host.backend.call(ann, "/activity/list").getJSONArray("activity_lists").length());
	}

	@Test
	public void createAnOutingWithAPlanAnAdminAndAPicture() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int bob = host.backend.createUser("13800000002", "pb", "Bob");
		befriend(host.backend, ann, bob);
		MainActivity main = host.logIn("13800000001", "pa", MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.add);
		AddHuodongActivity add = host.waitFor(AddHuodongActivity.class);
		((EditText) add.findViewById(R.id.add_hd_title)).setText("Hike");

		// two plan rows, the first one deleted again
		add.findViewById(R.id.add_hd_add_plan).performClick();
		add.findViewById(R.id.add_hd_add_plan).performClick();
		ViewGroup plans = (ViewGroup) add.findViewById(R.id.add_hd_plans);
		((EditText) plans.getChildAt(0).findViewById(R.id.add_plan_content)).setText("meet");
		((EditText) plans.getChildAt(1).findViewById(R.id.add_plan_content)).setText("walk");
		plans.getChildAt(0).findViewById(R.id.add_plan_delete).performClick();
		host.waitUntil(() -> plans.getChildCount() == 2, 5000);
		assertEquals(" 1. ", ((TextView) plans.getChildAt(0).findViewById(R.id.add_plan_index)).getText().toString());

		add.findViewById(R.id.add_hd_admin_row).performClick();
		SelectPengyouPopupActivity picker = host.waitFor(SelectPengyouPopupActivity.class);
		pick((ListView) picker.findViewById(R.id.selectcontactlist), "Bob");
		picker.findViewById(R.id.selectok).performClick();
		host.waitFor(AddHuodongActivity.class);

		// The picture row starts a request to another app. The test answers it with RESULT_OK and
		// a file Uri pointing to a freshly written 64x36 PNG.
		add.findViewById(R.id.add_hd_picture).performClick();
		host.step();
		java.io.File png = java.io.File.createTempFile("banner", ".png");
		java.io.FileOutputStream out = new java.io.FileOutputStream(png);
		android.graphics.Bitmap.createBitmap(64, 36, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		host.answerOutside(android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(png)));

		shadowOf(add).clickMenuItem(R.id.publish);
		host.step();
		// an admin is invited too
		assertEquals("发布后将邀请1位好友参加。", dialogMessage());
		confirm();
		host.waitFor(MainActivity.class);

		int id = host.backend.call(ann, "/activity/list").getJSONArray("activity_lists").getJSONObject(0).getInt("activity_id");
		JSONObject o = host.backend.call(ann, "/activity/detail", "activity_id", "" + id);
		assertEquals("[" + bob + "]", o.getJSONArray("admin_list").toString());
		// Being made admin also invites Bob: he sits in the unconfirmed member list until he
		// replies.
		assertEquals("[" + bob + "]", o.getJSONArray("unconfirmed_member_uid_list").toString());
		org.json.JSONArray plan = new org.json.JSONArray(o.getString("activity_plan"));
		assertEquals(1, plan.length());
		// The plan is stored as a JSON string of objects. Only the surviving "walk" row is sent,
		// under the key mContent.
		assertEquals("walk", plan.getJSONObject(0).getString("mContent"));
		assertEquals(1, o.getJSONArray("activity_picture_url").length());

		// the owner's member panel holds the owner alone until the admin joins
		host.run(300);
		clickRow(list(main, 0), "Hike");
		InHuodongTabActivity hub = host.waitFor(InHuodongTabActivity.class);
		// Waits 500 ms for the hub to load before opening its person tab.
		host.run(500);
		hub.findViewById(R.id.person).performClick();
		ListView members = (ListView) hub.findViewById(R.id.pengyoulist);
		host.waitUntil(() -> members.getAdapter().getCount() == 1, 5000);
		// Bob's reply on the backend reaches the open member panel, which grows from one row to
		// two.
		host.backend.call(bob, "/activity/reply", "activity_id", "" + id, "decision", "0", "attendee_sum", "1,0,0");
		host.waitUntil(() -> members.getAdapter().getCount() == 2, 5000);
	}

	@Test
	public void aFailedEditThatIsDroppedLeavesTheOutingAsTheServerHasIt() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		outing(host.backend, ann, "Hike", 24);
		InHuodongTabActivity hub = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		shadowOf(hub).clickMenuItem(R.id.edit);
		AddHuodongActivity edit = host.waitFor(AddHuodongActivity.class);
		((EditText) edit.findViewById(R.id.add_hd_title)).setText("Long hike");
		// The server goes away only after the editor has loaded the outing as stored.
		host.backend.stop(); // the server cannot be reached
		shadowOf(edit).clickMenuItem(R.id.publish);
		host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("修改失败"), 20000);
		// Cancelling the failed edit and confirming drops the local changes. DataStore's first
		// activity keeps the title the server has, "Hike".
		shadowOf(edit).clickMenuItem(R.id.cancel);
		confirm();
		host.waitFor(InHuodongTabActivity.class);
		assertEquals("Hike", ((com.bellenix.app.noneui.huodong.Outting) DataStore.activities.valueAt(0)).getTitle());
	}

	@Test
	public void aDiscardedDraftIsGoneAlsoAfterARestart() throws Exception {
		host.backend.createUser("13800000001", "pa", "Ann");
		MainActivity main = host.logIn("13800000001", "pa", MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.add);
		AddHuodongActivity add = host.waitFor(AddHuodongActivity.class);
		((EditText) add.findViewById(R.id.add_hd_title)).setText("Picnic");
		add.onBackPressed();
		host.waitFor(MainActivity.class);
		host.restart();
		main = host.waitFor(MainActivity.class);
		host.run(300);

		clickRow(list(main, 0), "Picnic");
		add = host.waitFor(AddHuodongActivity.class);
		// Cancelling a draft asks whether to delete it. Confirming removes it from the list and
		// from what survives a restart.
		shadowOf(add).clickMenuItem(R.id.cancel);
		assertEquals("这个活动的草稿将被删除。", dialogMessage());
		confirm();
		main = host.waitFor(MainActivity.class);
		host.run(300);
		assertEquals("", names(main, 0));

		host.restart();
		main = host.waitFor(MainActivity.class);
		host.run(300);
		assertEquals("", names(main, 0));
	}
}
