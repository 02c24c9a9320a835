/*
 * Robolectric tests for a user invited to someone else's outing: seeing it, joining it with head
 * counts and further invitees, being refused, rejecting it, and keeping the cached counts right.
 * invited() logs Ann in on the main screen, has Bob create BobTrip inviting her, and waits until
 * page 2 lists it. bobTrip() reads that outing's id back from Bob's outing list. The tests then
 * walk from the detail screen to the join screen and check both the backend's detail answer and
 * the Outting cached in DataStore.
 */
package com.bellenix.app.activity;

import static com.bellenix.app.fragment.OutingScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;

/** An invited outing: its detail in invite mode, joining with head counts and invitations, rejecting. */
@RunWith(RobolectricTestRunner.class)
public class JoinOutingTest {
	private final AppHost host = new AppHost();
	private int ann, bob;

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	/** Ann is on the main screen when Bob invites her to BobTrip; returns the main screen showing the invitation. */
	private MainActivity invited() {
		ann = host.backend.createUser("13800000001", "pa", "Ann");
		bob = host.backend.createUser("13800000002", "pb", "Bob");
		MainActivity main = host.logIn("13800000001", "pa", MainActivity.class);
		outing(host.backend, bob, "BobTrip", 24, "invitees", "" + ann);
		// list(main, 2) can be null until that page is built, so it is checked before reading the
		// names.
		host.waitUntil(() -> list(main, 2) != null && names(main, 2).equals("BobTrip"), 10000);
		return main;
	}

	private int bobTrip() throws Exception {
		// Bob owns a single outing here, so entry 0 of his list is BobTrip.
		return host.backend.call(bob, "/activity/list").getJSONArray("activity_lists").getJSONObject(0).getInt("activity_id");
	}

	@Test
	public void joinAnInvitedOutingWithHeadCountsAndInviteOthers() throws Exception {
		MainActivity main = invited();
		int carl = host.backend.createUser("13800000003", "pc", "Carl");
		int dan = host.backend.createUser("13800000004", "pd", "Dan");
		befriend(host.backend, ann, carl);
		host.phoneBook.add("Dan", "13800000004", "D");
		// the friendship reaches the phone with a sync
		host.waitUntil(() -> com.bellenix.app.noneui.cache.DataStore.friends.get(carl) != null, 10000);

		clickRow(list(main, 2), "BobTrip");
		HuodongDetailActivity detail = host.waitFor(HuodongDetailActivity.class);
		assertTrue(texts(detail.findViewById(R.id.huodongtitile)).contains("BobTrip"));
		shadowOf(detail).clickMenuItem(R.id.ok);
		JoinHuodongActivity join = host.waitFor(JoinHuodongActivity.class);
		((EditText) join.findViewById(R.id.nanxing)).setText("1");
		((EditText) join.findViewById(R.id.nvxing)).setText("1");
		((EditText) join.findViewById(R.id.cheliang)).setText("1");
		// Carl is picked from the friend list and Dan from the phone contacts, so both kinds of
		// invitation are sent.
		pick((ListView) join.findViewById(R.id.selectpengyoulist), "Carl");
		pick((ListView) join.findViewById(R.id.contactlist), "Dan");
		shadowOf(join).clickMenuItem(R.id.join);
		host.waitUntil(() -> join.isFinishing(), 10000);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

		int id = bobTrip();
		// The backend gets the invitations after the join, so the check waits for both of them,
		// Carl and Dan.
		host.waitUntil(() -> host.backend.call(bob, "/activity/detail", "activity_id", "" + id).optJSONArray("unconfirmed_member_uid_list").length() == 2, 10000);
		JSONObject o = host.backend.call(bob, "/activity/detail", "activity_id", "" + id);
		assertEquals("[" + bob + "," + ann + "]", o.getJSONArray("confirmed_member_uid_list").toString());
		// One man and one woman give [1,1,0]; the car count goes to vehicle_sum instead.
		assertEquals("[1,1,0]", o.getJSONArray("attendee_sum").toString());
		assertEquals(1, o.getJSONArray("vehicle_sum").getInt(0));
		assertEquals("[" + carl + "," + dan + "]", o.getJSONArray("unconfirmed_member_uid_list").toString());
		main = host.waitFor(MainActivity.class);
		// After joining, BobTrip moves to page 1 of the main screen.
		assertEquals("BobTrip", names(main, 1));
	}

	@Test
	public void anInvitedUserStartingTheAppAgainLandsOnTheInvitedOuting() throws Exception {
		invited();
		host.restart();
		InHuodongTabActivity outing = host.waitFor(InHuodongTabActivity.class);
		// The wait makes sure no later screen replaces the invited outing.
		host.run(1500);
		assertSame(outing, host.top());
		assertEquals(bobTrip(), outing.getIntent().getIntExtra("huodong_id", 0));
	}

	@Test
	public void joiningWithNobodyIsRefused() throws Exception {
		MainActivity main = invited();
		clickRow(list(main, 2), "BobTrip");
		shadowOf(host.waitFor(HuodongDetailActivity.class)).clickMenuItem(R.id.ok);
		JoinHuodongActivity join = host.waitFor(JoinHuodongActivity.class);
		((EditText) join.findViewById(R.id.cheliang)).setText("2");
		shadowOf(join).clickMenuItem(R.id.join);
		host.step();
		assertEquals("请正确输入人数信息", OutingTest.dialogMessage());
		host.run(500);
		assertSame(join, host.top());
		// Ann is still only invited after the refusal, so nothing reached the backend.
		assertEquals("[" + ann + "]", host.backend.call(bob, "/activity/detail", "activity_id", "" + bobTrip())
				.getJSONArray("unconfirmed_member_uid_list").toString());
	}

	@Test
	public void rejectAnInvitationFromTheInvitedList() throws Exception {
		MainActivity main = invited();
		rows(list(main, 2)).get(0).findViewById(R.id.reject_huodong).performClick();
		host.step();
		// The rejected outing leaves the invited page at once, before the backend is checked.
		assertEquals("", names(main, 2));
		int id = bobTrip();
		host.waitUntil(() -> host.backend.call(bob, "/activity/detail", "activity_id", "" + id).optJSONArray("unconfirmed_member_uid_list").length() == 0, 10000);
		assertEquals("[" + bob + "]", host.backend.call(bob, "/activity/detail", "activity_id", "" + id)
				.getJSONArray("confirmed_member_uid_list").toString());
	}

	@Test
	public void aJoinCountingOnlyMenKeepsTheOutingsOtherHeadCounts() throws Exception {
		MainActivity main = invited();
		int id = bobTrip();
		com.bellenix.app.noneui.huodong.Outting trip = (com.bellenix.app.noneui.huodong.Outting) com.bellenix.app.noneui.cache.DataStore.activities.get(id);
		// Counts are set on the cached outing beforehand, so the join has values it must keep.
		trip.people.femaleSum = 2; // as a sync of Bob's counts leaves it
		trip.people.carSum = 1;
		clickRow(list(main, 2), "BobTrip");
		shadowOf(host.waitFor(HuodongDetailActivity.class)).clickMenuItem(R.id.ok);
		JoinHuodongActivity join = host.waitFor(JoinHuodongActivity.class);
		((EditText) join.findViewById(R.id.nanxing)).setText("1");
		shadowOf(join).clickMenuItem(R.id.join);
		host.waitUntil(() -> join.isFinishing(), 10000);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// Only the male count takes the entered 1; the female and car counts keep 2 and 1.
		assertEquals("1 2 1", trip.people.maleSum + " " + trip.people.femaleSum + " " + trip.people.carSum);
	}

	@Test
	public void aFailedJoinPutsTheHeadCountsBack() throws Exception {
		MainActivity main = invited();
		int id = bobTrip();
		com.bellenix.app.noneui.huodong.Outting trip = (com.bellenix.app.noneui.huodong.Outting) com.bellenix.app.noneui.cache.DataStore.activities.get(id);
		clickRow(list(main, 2), "BobTrip");
		shadowOf(host.waitFor(HuodongDetailActivity.class)).clickMenuItem(R.id.ok);
		JoinHuodongActivity join = host.waitFor(JoinHuodongActivity.class);
		((EditText) join.findViewById(R.id.nanxing)).setText("2");
		// Bob cancels his outing meanwhile
		host.backend.call(bob, "/activity/delete", "activity_id", "" + id);
		shadowOf(join).clickMenuItem(R.id.join);
		host.waitUntil(() -> join.isFinishing(), 10000);
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("报名失败"));
		// The failure restores the cached male count to 0 and leaves the outing not joined.
		assertEquals(0, trip.people.maleSum);
		assertFalse(trip.isJoined());
	}
}
