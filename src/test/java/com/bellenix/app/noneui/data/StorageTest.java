/*
 * Checks that the outings, groups, tasks and friends a logged-in user holds come back from the
 * app's own storage: after a restart with the backend stopped, after other users' quiet changes
 * are synced at start or by pull-to-refresh, on a new account's empty database, and after the main
 * database file is overwritten. Each test seeds the backend through annWithFriendAndOuting, logs
 * in through annLoggedIn, which waits until DataStore holds all of it, then restarts the host and
 * reads DataStore directly or through the lists on screen. The @After step stops the host first
 * and the backend second.
 */
package com.bellenix.app.noneui.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.widget.ListView;

import org.junit.After;

import java.io.File;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.fragment.OutingScreens;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.CommonTask;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	/**
	 * A fresh host per test; its backend field is the server the tests seed, each call made as the
	 * user id passed first.
	 */
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		// Runs after every test, including those that already stopped the backend themselves.
		host.shutDown();
		host.backend.stop();
	}

	/** The names of an outing's groups, or the titles of its tasks, sorted and joined by ",". */
	private static String names(SparseArray items) {
		// Elements are either BmsGroup or CommonTask; any other type would fail the CommonTask
		// cast.
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			Object o = items.valueAt(i);
			names.add(o instanceof BmsGroup ? ((BmsGroup) o).name : ((CommonTask) o).title);
		}
		// Sorting makes the result independent of SparseArray key order: tasks "Buy coal" and
		// "Bring tent" give "Bring tent,Buy coal". An empty name sorts first and leaves a leading
		// comma, which is why the expected groups read ",Drivers".
		java.util.Collections.sort(names);
		return String.join(",", names);
	}

	private static String friends() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		// Friend names keep the order DataStore returns them in, unsorted, so with several friends
		// the expected string would depend on that order.
		for (Object p : DataStore.getFriendList(1))
			names.add(((ContactItem) p).getName());
		return String.join(",", names);
	}

	/**
	 * Ann's outing "Lake trip" with her friend Bob as a member, a group "Drivers" and a task "Bring tent";
	 * Bob's outing "Picnic" that Ann joined. Returns Ann's, Bob's, Lake trip's and Picnic's ids.
	 */
	private int[] annWithFriendAndOuting() throws Exception {
		int ann = host.backend.createUser("13800000091", "pw91", "Ann");
		int bob = host.backend.createUser("13800000092", "pw92", "Bob");
		OutingScreens.befriend(host.backend, ann, bob);
		// The outing runs from 2020 to 2037, so it is under way when the test runs, and after a
		// restart the app reopens on its InHuodongTabActivity, which the tests wait for.
		int aid = host.backend.call(ann, "/activity/create", "activity_title", "Lake trip", "invitees", "" + bob,
				"activity_start_date", "2020-01-01T08:00:00.000Z", "activity_end_date", "2037-01-01T08:00:00.000Z").getInt("activity_id");
		// The reply with decision "0" is what makes Bob a member of Lake trip; the same reply from
		// Ann at the Picnic below is what makes outing(picnic).isJoined() true.
		host.backend.call(bob, "/activity/reply", "activity_id", "" + aid, "target_ids", "" + ann, "decision", "0",
				"reply_type", "1", "attendee_sum", "1,0,0", "vehicle_sum", "0,0,0");
		host.backend.call(ann, "/group/create", "activity_id", "" + aid, "group_name", "Drivers", "invited_uid", "" + bob);
		host.backend.call(ann, "/task/create_task", "activity_id", "" + aid, "subject", "Bring tent", "ids", ann + "," + bob);
		// Picnic starts in 2037, so unlike Lake trip it is not the outing reopened at start.
		int picnic = host.backend.call(bob, "/activity/create", "activity_title", "Picnic", "invitees", "" + ann,
				"activity_start_date", "2037-03-01T08:00:00.000Z", "activity_end_date", "2037-03-02T08:00:00.000Z").getInt("activity_id");
		host.backend.call(ann, "/activity/reply", "activity_id", "" + picnic, "target_ids", "" + bob, "decision", "0",
				"reply_type", "1", "attendee_sum", "1,0,0", "vehicle_sum", "0,0,0");
		return new int[] { ann, bob, aid, picnic };
	}

	private Outting outing(int aid) {
		// Reads the in-memory DataStore map; the value is null until the outing has been loaded or
		// synced, which the waitUntil conditions rely on.
		return (Outting) DataStore.activities.get(aid);
	}

	@Test
	public void whatTheUserHasIsStillThereAfterARestartWithTheServerUnreachable() throws Exception {
		int[] ids = annLoggedIn();
		final int aid = ids[2], picnic = ids[3];

		// With the backend stopped before the restart, everything asserted afterwards must come
		// from what the app stored locally.
		host.backend.stop();
		host.restart();
		InHuodongTabActivity screen = host.waitFor(InHuodongTabActivity.class);
		assertEquals(aid, screen.huodongId);
		assertEquals("Lake trip", outing(aid).getTitle());
		// Two groups: the sorted empty name before "Drivers", matching the groups.size() == 2 that
		// annLoggedIn waits for.
		assertEquals(",Drivers", names(outing(aid).groups));
		assertEquals("Bring tent", names(outing(aid).tasks));
		assertTrue(outing(aid).people.hasMember(DataStore.getCurrentUserId()));
		assertEquals("Picnic", outing(picnic).getTitle());
		assertTrue(outing(picnic).isJoined());
		assertEquals("Bob", friends());
	}

	/** The group of the outing named name, or null. */
	private static BmsGroup group(Outting o, String name) {
		for (int i = 0; i < o.groups.size(); i++)
			if (name.equals(((BmsGroup) o.groups.valueAt(i)).name))
				return (BmsGroup) o.groups.valueAt(i);
		return null;
	}

	/** Ann logged in with her outing, its group and task, her friend Bob: everything synced. */
	private int[] annLoggedIn() throws Exception {
		final int[] ids = annWithFriendAndOuting();
		host.logIn("13800000091", "pw91", android.app.Activity.class);
		// The wait ends only when both groups, the task, the Picnic and the friend list are all
		// present, failing after 5000 ms.
		host.waitUntil(() -> outing(ids[2]) != null && outing(ids[2]).groups.size() == 2 && outing(ids[2]).tasks.size() == 1
				&& outing(ids[3]) != null && friends().equals("Bob"), 5000);
		host.run(1000); // the notice engine files the chat history it loaded at login
		return ids;
	}

	@Test
	public void changesOtherUsersMadeMeanwhileArriveWithTheSyncAtStart() throws Exception {
		int[] ids = annLoggedIn();
		final int ann = ids[0], bob = ids[1], aid = ids[2], picnic = ids[3];
		// Closing every screen first means the changes below land while the app is not running;
		// with notify_req "false" no notice is sent, so only the sync at the next start can bring
		// them in.
		host.finishAll();
		// Bob, without notices: a new outing he invites Ann to, the group renamed, a new task, his
		// outing Ann joined deleted
		final int bbq = host.backend.call(bob, "/activity/create", "activity_title", "Bob's BBQ", "invitees", "" + ann,
				"notify_req", "false", "activity_start_date", "2037-02-01T08:00:00.000Z",
				"activity_end_date", "2037-02-02T08:00:00.000Z").getInt("activity_id");
		// The group id comes from the copy synced at login, so this call needs annLoggedIn to have
		// run first.
		host.backend.call(bob, "/group/update", "group_id", "" + group(outing(aid), "Drivers").getObjId(), "group_name", "Cars",
				"notify_req", "false");
		host.backend.call(bob, "/task/create_task", "activity_id", "" + aid, "subject", "Buy coal", "ids", "" + ann,
				"notify_req", "false");
		host.backend.call(bob, "/activity/delete", "activity_id", "" + picnic, "notify_req", "false");

		host.restart();
		// Waits for all three effects of the start sync: the new outing appearing, the task count
		// reaching 2 and the deleted Picnic leaving DataStore.
		host.waitUntil(() -> outing(bbq) != null && outing(aid).tasks.size() == 2 && outing(picnic) == null, 5000);
		assertEquals("Bob's BBQ", outing(bbq).getTitle());
		// Bob invited Ann to the BBQ but she never replied, so the outing is present without being
		// joined.
		assertTrue(!outing(bbq).isJoined());
		assertEquals(",Cars", names(outing(aid).groups));
		assertEquals("Bring tent,Buy coal", names(outing(aid).tasks));
	}

	@Test
	public void pullToRefreshBringsChangesIntoTheOutingsGroupAndTaskLists() throws Exception {
		int[] ids = annLoggedIn();
		final int ann = ids[0], bob = ids[1], aid = ids[2];
		host.restart();
		InHuodongTabActivity screen = host.waitFor(InHuodongTabActivity.class);

		host.backend.call(bob, "/group/update", "group_id", "" + group(outing(aid), "Drivers").getObjId(), "group_name", "Cars",
				"notify_req", "false");
		// Tab 0 shows the outing's group list (R.id.list); tab 2 below shows its task list
		// (R.id.tasklist).
		screen.selectTab(0);
		final ListView groups = (ListView) screen.findViewById(R.id.list);
		host.pullToRefresh(groups);
		host.waitUntil(() -> OutingScreens.listTexts(groups).contains("Cars"), 5000);
		// The list shows the new name before the refresh has finished, so the host runs on for 500
		// ms before DataStore is checked.
		host.run(500); // the refresh ends
		assertEquals(",Cars", names(outing(aid).groups));

		host.backend.call(bob, "/task/create_task", "activity_id", "" + aid, "subject", "Buy coal", "ids", "" + ann,
				"notify_req", "false");
		screen.selectTab(2);
		final ListView tasks = (ListView) screen.findViewById(R.id.tasklist);
		host.pullToRefresh(tasks);
		host.waitUntil(() -> OutingScreens.listTexts(tasks).contains("Buy coal"), 5000);
		host.run(500);
		assertEquals("Bring tent,Buy coal", names(outing(aid).tasks));
	}

	@Test
	public void pullToRefreshBringsChangesIntoTheInvitedAndFriendLists() throws Exception {
		int[] ids = annLoggedIn();
		final int ann = ids[0], bob = ids[1];
		host.restart();
		// From the outing screen the app reopened, the left menu's outings entry leads back to
		// MainActivity.
		host.waitFor(InHuodongTabActivity.class).leftMenu.getView().findViewById(R.id.huodong).performClick();
		MainActivity main = host.waitFor(MainActivity.class);

		host.backend.call(bob, "/activity/create", "activity_title", "Bob's BBQ", "invitees", "" + ann, "notify_req", "false",
				"activity_start_date", "2037-02-01T08:00:00.000Z", "activity_end_date", "2037-02-02T08:00:00.000Z");
		OutingScreens.showPage(main, 2);
		// One step lets the invited page build its view; OutingScreens.list returns null until it
		// has.
		host.step();
		final ListView invited = OutingScreens.list(main, 2);
		host.pullToRefresh(invited);
		host.waitUntil(() -> OutingScreens.listTexts(invited).contains("Bob's BBQ"), 5000);
		host.run(500);

		host.backend.call(bob, "/account/update_profile", "display_name", "Bobby");
		// Tab 1 of the main screen holds the friend list read below.
		main.showTab(1);
		host.step();
		final ListView friendList = (ListView) main.findViewById(R.id.pengyoulist);
		host.pullToRefresh(friendList);
		host.waitUntil(() -> OutingScreens.listTexts(friendList).contains("Bobby"), 5000);
		host.run(500);
		assertEquals("Bobby", friends());
	}

	@Test
	public void aNewAccountsEmptyDatabaseIsNoErrorAtItsFirstLogins() throws Exception {
		host.signIn("13800000001", "pa", "Ann");
		host.logOut();
		host.logIn("13800000001", "pa", MainActivity.class);
		host.run(1000);
		// A signed-in, logged-out and logged-in-again account must leave the backend's feedback
		// record empty, "[]".
		assertEquals("[]", host.backend.feedback().toString());
	}

	@Test
	public void aDatabaseLeftBrokenByAWriteThatDidNotFinishIsRestoredFromItsBackup() throws Exception {
		final int aid = annLoggedIn()[2];
		final File backup = new File(MyApplication.getInstance().getFilesDir(), "Bugle.db.backup");
		// The backup must exist and be marked good before the main file is broken, or there would
		// be nothing to restore from.
		host.waitUntil(() -> backup.exists() && MyApplication.getUserSession().getBoolean("BACKUP_DB_OK", false), 5000);
		host.run(500);

		// the app ends while writing its database: the write's mark is down and the file is half new
		host.finishAll();
		// Clearing MAIN_DB_OK leaves the flag as an interrupted write would have left it.
		MyApplication.getUserSession().putBoolean("MAIN_DB_OK", false);
		RandomAccessFile db = new RandomAccessFile(MyApplication.getInstance().getDatabasePath("Bugle.db"), "rw");
		db.seek(0);
		// Zeroing the first 8192 bytes overwrites the SQLite file header, so the file no longer
		// opens as the stored database.
		db.write(new byte[8192]);
		db.close();

		// With the backend stopped, the data checked below can only come from the restored backup;
		// MAIN_DB_OK being true again shows the restore completed.
		host.backend.stop();
		host.restart();
		host.waitFor(InHuodongTabActivity.class);
		assertEquals("Lake trip", outing(aid).getTitle());
		assertEquals(",Drivers", names(outing(aid).groups));
		assertEquals("Bring tent", names(outing(aid).tasks));
		assertEquals("Bob", friends());
		assertTrue(MyApplication.getUserSession().getBoolean("MAIN_DB_OK", false));
	}
}
