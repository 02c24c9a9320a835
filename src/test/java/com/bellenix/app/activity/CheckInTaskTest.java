/*
 * Drives the check-in task screens against the test backend, with TaskScreens supplying the
 * accounts, the outing, menu clicks and dialog answers. Each test sets up through the creation
 * form or straight through the backend. It then acts through the activities and reads the outcome
 * back from the backend as another member, so the assertions cover what the server stored as well
 * as what the screen shows. deviceAt plants the phone's last known GPS fix before a check-in, and
 * entry picks one member's row out of a get_status reply.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;
import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.util.DateTime;

@RunWith(RobolectricTestRunner.class)
public class CheckInTaskTest {
	/**
	 * JUnit builds a new test instance for each test, so every test gets its own host, backend and
	 * TaskScreens and nothing carries over between tests.
	 */
	private final AppHost host = new AppHost();
	private final TaskScreens screens = new TaskScreens(host);

	@After
	public void stop() {
		// The app host is shut down before its backend is stopped.
		host.shutDown();
		host.backend.stop();
	}

	@Test
	public void checkInIsCreatedWithItsDeadlineAndPlaceFromTheMap() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		// Passing 1 must open the check-in form; the cast fails on any other activity.
		TaskCreateCheckInActivity create = (TaskCreateCheckInActivity) screens.create(tab, 1);
		((EditText) create.findViewById(R.id.ettaskname)).setText("Gate");
		((EditText) create.findViewById(R.id.ettaskdesc)).setText("Meet at the gate");
		// Kept in a variable so the stored due date can be compared with it later.
		DateTime deadline = DateTime.now().addHours(5);
		screens.pickTime(create, R.id.rltasktime, deadline);
		create.findViewById(R.id.addfriendtotask).performClick();
		// The people popup must be on top before pickPeople chooses from it.
		host.waitFor(SelectPengyouPopupActivity.class);
		screens.pickPeople("Bob");
		create.findViewById(R.id.lylocation).performClick();
		BaiduMapActivity map = host.waitFor(BaiduMapActivity.class);
		// Simulates a tap on a named point of the map; the send menu then hands the place back to
		// the form.
		map.baiduMap.performMapPoiClick(new MapPoi("North Gate", new LatLng(39.99, 116.31)));
		screens.menu(R.id.send);
		host.waitFor(TaskCreateCheckInActivity.class);
		// The form shows the place's name followed by a newline.
		assertEquals("North Gate\n", ((TextView) create.findViewById(R.id.tvlocation)).getText().toString());
		screens.menu(R.id.publish);
		// Publishing finishes only after the backend replies, so the test waits up to ten seconds
		// for the success toast.
		host.waitUntil(() -> "任务发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// The first listed task is taken to be the one just published.
		int id = screens.listed(tab).get(0).getObjId();
		JSONObject seen = host.backend.call(screens.bob, "/task/get_info", "task_id", "" + id);
		assertEquals("checkin", seen.getString("task_type"));
		assertEquals("Gate", seen.getString("subject"));
		// Both instants are cut to whole minutes (milliseconds / 60000) before comparing, so only
		// the minute of the deadline has to survive the round trip.
		assertEquals(deadline.toMillis(false) / 60000, parse(seen.getString("due_date")) / 60000);
		// The stored place holds latitude, longitude and name joined by "::", the same form that
		// checkIn sends.
		assertTrue(seen.getString("location").contains("39.99::116.31::North Gate"));
		// Two assignees are expected, although only Bob was picked in the popup.
		assertEquals(2, seen.getJSONArray("assignees").length());
	}

	@Test
	public void memberChecksInWhereSheIsAndSeesEveryoneOnTheMap() throws Exception {
		screens.outing();
		int id = checkIn(screens.bob);
		// Bob checks in first, 0.0005 degrees north and east of the point, so the results map has
		// two members.
		host.backend.call(screens.bob, "/checkin/checked", "checkin_id", "" + id, "location", "baidu::39.9905::116.3105::");
		InHuodongTabActivity tab = screens.annLogsIn();
		screens.open(tab, "Meet at the gate");
		// Ann's fix is 0.0001 degrees north and east of the check-in point.
		deviceAt(39.9901, 116.3101);

		screens.menu(R.id.taskcomit);
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		host.waitUntil(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		JSONObject status = entry(host.backend.call(screens.bob, "/checkin/get_status", "checkin_id", "" + id), screens.ann);
		assertTrue(status.getBoolean("checked"));
		// The stored location starts with Ann's planted fix, which shows the app sent the phone's
		// position and not the task's place.
		assertTrue(status.getString("location").startsWith("baidu::39.9901::116.3101"));

		screens.menu(R.id.taskstatistics);
		BaiduMapActivity map = host.waitFor(BaiduMapActivity.class);
		// The map holds one entry per member, keyed by uid.
		assertEquals(2, map.checkInDetails.size());
		assertEquals("我", map.checkInDetails.get(screens.ann).title);
		// Worked distances: 0.0001° of latitude is about 11.1 m and 0.0001° of longitude at 40° N
		// about 8.5 m, so Ann is about √(11.1² + 8.5²) ≈ 14 m away; Bob's 0.0005° offsets give
		// about 70 m.
		assertEquals(14, map.checkInDetails.get(screens.ann).distance, 3);
		assertEquals(70, map.checkInDetails.get(screens.bob).distance, 5);
	}

	@Test
	public void assignerAssignsMoreAndCloses() throws Exception {
		screens.outing();
		// Ann sets the check-in herself, so the detail screen offers the assign and close items.
		int id = checkIn(screens.ann);
		InHuodongTabActivity tab = screens.annLogsIn();
		TaskDetailCheckinActivity detail = (TaskDetailCheckinActivity) screens.open(tab, "Meet at the gate");

		screens.menu(R.id.taskassign);
		host.waitFor(SelectPengyouPopupActivity.class);
		screens.pickPeople("Cat");
		host.waitUntil(() -> "任务已分派".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// entry returns null when the uid has no row, so a non-null result proves Cat now has a
		// status row.
		assertNotNull(entry(host.backend.call(screens.cat, "/checkin/get_status", "checkin_id", "" + id), screens.cat));

		screens.menu(R.id.taskclose);
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		host.waitUntil(() -> "已结束".equals(((TextView) detail.findViewById(R.id.taskstatus)).getText().toString()), 10000);
		assertEquals("closed", host.backend.call(screens.bob, "/task/get_info", "task_id", "" + id).getString("status"));
	}

	@Test
	public void deadlineOutsideTheOutingIsRefused() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		TaskCreateCheckInActivity create = (TaskCreateCheckInActivity) screens.create(tab, 1);
		// Three hours back and fifty hours ahead; the test expects the form's alert to name the
		// start rule and then the end rule.
		screens.pickTime(create, R.id.rltasktime, DateTime.now().addHours(-3));
		screens.menu(R.id.publish);
		assertEquals("签到时间早于活动开始时间\r\n", message());
		screens.pickTime(create, R.id.rltasktime, DateTime.now().addHours(50));
		screens.menu(R.id.publish);
		assertEquals("签到时间晚于活动结束时间\r\n", message());
		// Neither refused publish left the form.
		assertSame(create, host.top());
	}

	@Test
	public void secondCheckInIsRefusedWithoutAskingTheServer() throws Exception {
		screens.outing();
		int id = checkIn(screens.bob);
		InHuodongTabActivity tab = screens.annLogsIn();
		screens.open(tab, "Meet at the gate");
		deviceAt(39.9901, 116.3101);
		screens.menu(R.id.taskcomit);
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		host.waitUntil(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The time of the first check-in, to compare against after the second attempt.
		String first = entry(host.backend.call(screens.bob, "/checkin/get_status", "checkin_id", "" + id), screens.ann).getString("checkin_time");

		// A different position, so that a second check-in reaching the server would show in the
		// stored location.
		deviceAt(39.9950, 116.3150);
		screens.menu(R.id.taskcomit);
		assertEquals("已经签到，无需重复", message());
		// Lets any pending work run; had a request gone out, checkin_time and location would
		// differ below.
		host.run(300);
		JSONObject status = entry(host.backend.call(screens.bob, "/checkin/get_status", "checkin_id", "" + id), screens.ann);
		assertEquals(first, status.getString("checkin_time"));
		assertTrue(status.getString("location").startsWith("baidu::39.9901::116.3101"));
	}

	private static String message() {
		// Reads the message of the most recent alert dialog.
		return shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A check-in at the North Gate for Ann and Bob, set by the given user. */
	private int checkIn(int by) throws Exception {
		// The location uses the same provider::lat::lng::name form as the app's check-ins, and the
		// due date is five hours ahead.
		return screens.call(by, "/checkin/create", "subject", "Gate", "description", "Meet at the gate",
				"assignees_uid", screens.ann + "," + screens.bob, "due_date", DateTime.now().addHours(5).format3339(false),
				"priority", "medium", "location", "baidu::39.99::116.31::North Gate").getInt("checkin_id");
	}

	private static long parse(String time3339) {
		DateTime t = new DateTime();
		// Fills t from an RFC 3339 string; toMillis(false) is the conversion also used on the
		// expected deadline.
		t.parse3339(time3339);
		return t.toMillis(false);
	}

	private static void deviceAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// Sets the fix that Robolectric's location manager returns as the last known GPS location.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static JSONObject entry(JSONObject status, int uid) throws Exception {
		JSONArray a = status.getJSONArray("status");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getInt("uid") == uid)
				return a.getJSONObject(i);
		// No row for that uid gives null, which callers assert on.
		return null;
	}
}
