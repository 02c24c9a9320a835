/*
 * Robolectric tests of the main screen's outing lists. They check that hosted, joined and invited
 * outings appear on separate pages, that hosted outings load five at a time with ended ones shown
 * only through the include-closed menu item, that deletion depends on an outing's status, that a
 * started outing gets marked, and that a deleted draft stays gone after a restart. Outings are
 * seeded on the backend with helpers imported from OutingScreens. The app is entered through
 * InHuodongTabActivity and backToMain, and each page is read as a comma-joined string of names.
 */
package com.bellenix.app.fragment;

import static com.bellenix.app.fragment.OutingScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bellenix.app.AppHost;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.MainActivity;

/** The outing lists of the main screen (FragmentHuodong and its three pages). */
@RunWith(RobolectricTestRunner.class)
public class OutingListTest {
	/**
	 * JUnit makes a new instance per test, so each test has its own host and backend.
	 */
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	@Test
	public void hostedJoinedAndInvitedOutingsAreListedApart() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int bob = host.backend.createUser("13800000002", "pb", "Bob");
		int carl = host.backend.createUser("13800000003", "pc", "Carl");
		int joined = outing(host.backend, bob, "BobTrip", 24, "invitees", "" + ann);
		// Ann accepts Bob's invitation (decision "0"), so BobTrip counts as joined. Carl's
		// invitation stays unanswered and lands on the invited page.
		host.backend.call(ann, "/activity/reply", "activity_id", "" + joined, "decision", "0", "attendee_sum", "1,0,0");
		outing(host.backend, carl, "CarlTrip", 24, "invitees", "" + ann);
		outing(host.backend, ann, "AnnTrip", 24);
		host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		MainActivity main = backToMain(host);
		host.run(300);
		// a new invitation opens the invited page
		assertEquals(2, ((FragmentHuodong) main.activityFragment).tabHost.getCurrentTab());
		assertEquals("CarlTrip", names(main, 2));
		showPage(main, 0);
		host.run(300);
		assertEquals("AnnTrip", names(main, 0));
		showPage(main, 1);
		host.run(300);
		assertEquals("BobTrip", names(main, 1));
	}

	@Test
	public void hostedOutingsComeFiveAPageAsYouScrollAndEndedOnesOnlyWhenAsked() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		for (int n = 1; n <= 6; n++) {
			// The outings are created with 25 to 30 as their third argument. The first page holds
			// five, T6 down to T2, and T1 is loaded only when the list is scrolled.
			outing(host.backend, ann, "T" + n, 24 + n);
		}
		int done = outing(host.backend, ann, "Done", -48);
		host.backend.call(ann, "/activity/update", "activity_id", "" + done, "activity_status", "closed");
		host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		MainActivity main = backToMain(host);
		host.run(300);
		assertEquals("T6,T5,T4,T3,T2", names(main, 0));

		android.widget.ListView list = list(main, 0);
		// Calling the scroll listener with the idle state stands in for the user reaching the end
		// of the list.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("T6,T5,T4,T3,T2,T1", names(main, 0));

		shadowOf(main).clickMenuItem(com.bellenix.app.R.id.include_closed);
		host.step();
		// With ended outings included, Done leads and the page still holds five, so T2 drops off.
		// A second click on the menu item restores the earlier page.
		assertEquals("Done,T6,T5,T4,T3", names(main, 0));
		shadowOf(main).clickMenuItem(com.bellenix.app.R.id.include_closed);
		host.step();
		assertEquals("T6,T5,T4,T3,T2", names(main, 0));
	}

	@Test
	public void deletingAHostedOutingDependsOnItsStatus() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int bob = host.backend.createUser("13800000002", "pb", "Bob");
		int open = outing(host.backend, ann, "Open", 24, "invitees", "" + bob);
		host.backend.call(bob, "/activity/reply", "activity_id", "" + open, "decision", "0", "attendee_sum", "1,0,0");
		int done = outing(host.backend, ann, "Done", -48);
		host.backend.call(ann, "/activity/update", "activity_id", "" + done, "activity_status", "closed");
		host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		MainActivity main = backToMain(host);
		shadowOf(main).clickMenuItem(com.bellenix.app.R.id.add);
		com.bellenix.app.activity.AddHuodongActivity add = host.waitFor(com.bellenix.app.activity.AddHuodongActivity.class);
		((android.widget.EditText) add.findViewById(com.bellenix.app.R.id.add_hd_title)).setText("Draft");
		// Leaving the add screen with a title typed in keeps the outing as a draft, listed first.
		add.onBackPressed();
		host.waitFor(MainActivity.class);
		shadowOf(main).clickMenuItem(com.bellenix.app.R.id.include_closed);
		host.step();
		assertEquals("Draft,Done,Open", names(main, 0));

		// a draft goes from the phone only
		longClickRow(list(main, 0), "Draft");
		assertEquals("确认删除吗？", dialogMessage());
		confirm();
		host.step();
		assertEquals("Done,Open", names(main, 0));

		// an ended outing goes quietly
		longClickRow(list(main, 0), "Done");
		assertEquals("确认删除吗？", dialogMessage());
		confirm();
		host.step();
		assertEquals("Open", names(main, 0));
		// The ended outing is also gone from the backend: its detail call no longer returns ret 0.
		host.waitUntil(() -> host.backend.call(ann, "/activity/detail", "activity_id", "" + done).optInt("ret") != 0, 5000);

		// any other is cancelled, its members told
		longClickRow(list(main, 0), "Open");
		// Open has a member, so the dialog warns that participants will be told, and Bob's detail
		// call then fails too.
		assertEquals("确认删除吗？参与者们会收到活动删除消息。", dialogMessage());
		confirm();
		host.waitUntil(() -> names(main, 0).isEmpty(), 5000);
		assertNotEquals(0, host.backend.call(bob, "/activity/detail", "activity_id", "" + open).optInt("ret"));
	}

	@Test
	public void aHostedOutingPastItsStartIsMarkedStarted() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		int id = outing(host.backend, ann, "Now", -1);
		host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		backToMain(host);
		// The outing was created with -1 as its third argument, so its start is already past. Both
		// the backend status and the cached Outting (status 3) must change to started.
		host.waitUntil(() -> "started".equals(host.backend.call(ann, "/activity/detail", "activity_id", "" + id).optString("activity_status")), 5000);
		host.waitUntil(() -> ((com.bellenix.app.noneui.huodong.Outting) com.bellenix.app.noneui.cache.DataStore.activities.get(id)).getStatus() == 3, 5000);
	}

	static void confirm() {
		// Presses the positive button of the most recent AlertDialog.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String dialogMessage() {
		// String.valueOf turns the CharSequence message into a String, so assertEquals against a
		// String literal compares text.
		return String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aDeletedDraftStaysDeletedAfterARestart() throws Exception {
		host.backend.createUser("13800000001", "pa", "Ann");
		MainActivity main = host.logIn("13800000001", "pa", MainActivity.class);
		shadowOf(main).clickMenuItem(com.bellenix.app.R.id.add);
		com.bellenix.app.activity.AddHuodongActivity add = host.waitFor(com.bellenix.app.activity.AddHuodongActivity.class);
		((android.widget.EditText) add.findViewById(com.bellenix.app.R.id.add_hd_title)).setText("Draft");
		add.onBackPressed();
		host.waitFor(MainActivity.class);
		longClickRow(list(main, 0), "Draft");
		confirm();
		host.step();
		assertEquals("", names(main, 0));

		// After the restart the hosted page is read again and must still be empty, which shows the
		// deletion was stored on the phone.
		host.restart();
		MainActivity again = host.waitFor(MainActivity.class);
		host.run(300);
		assertEquals("", names(again, 0));
	}
}
