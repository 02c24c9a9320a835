/*
 * Tests of an outing's task list: pull-to-refresh, which entries the outing's creator can delete
 * by long press, and whether a member who did not create the outing is offered the add action.
 * Tasks are made on the test backend through TaskScreens.call or the backend directly, before or
 * after the login, and the list is read through its adapter. longPress and pull drive the ListView
 * directly, then let the app take one step.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.DateTime;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {
	private final AppHost host = new AppHost();
	private final TaskScreens screens = new TaskScreens(host);

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	@Test
	public void pullToRefreshListsTasksOthersSetAndOpensThem() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		// The outing's creator sees the add action on the task tab.
		assertTrue(tab.getWindow().getDecorView().findViewById(R.id.add).isShown());
		assertEquals(0, screens.listed(tab).size());
		// A vote that bob sets after the list has loaded is not shown until the list is refreshed.
		screens.call(screens.bob, "/vote/init", "vote_name", "投票", "vote_desc", "Where to eat", "ids", screens.ann + "," + screens.bob,
				"vote_choice", "Noodles", "vote_choice", "Rice", "notify_req", "false");

		pull((ListView) tab.findViewById(R.id.tasklist));
		host.waitUntil(() -> screens.listed(tab).size() == 1, 10000);
		TaskDetailVoteActivity vote = (TaskDetailVoteActivity) screens.open(tab, "Where to eat");
		// Each of the vote's two choices becomes a row in the detail's option list.
		assertEquals(2, ((ListView) vote.findViewById(R.id.taskoplist)).getAdapter().getCount());
	}

	@Test
	public void assignerDeletesHerTaskOnTheServerAndADraftLocallyButNotOthersTasksOrTheBill() throws Exception {
		screens.outing();
		int mine = screens.call(screens.ann, "/task/create_task", "task_type", "base", "subject", "提醒", "description", "Pack tents",
				"ids", "" + screens.bob).getInt("task_id");
		screens.call(screens.bob, "/task/create_task", "task_type", "base", "subject", "提醒", "description", "Lead the way",
				"ids", "" + screens.ann);
		// A bill entry, which the list must refuse to delete even for its creator.
		screens.call(screens.ann, "/bill/create_task", "subject", "记账", "description", "Trip costs", "ids", screens.ann + "," + screens.bob);
		InHuodongTabActivity tab = screens.annLogsIn();
		TaskCreateCommonActivity draft = (TaskCreateCommonActivity) screens.create(tab, 2);
		((android.widget.EditText) draft.findViewById(R.id.ettaskdesc)).setText("Buy bread");
		screens.menu(android.R.id.home);
		host.waitFor(InHuodongTabActivity.class);
		// Four entries: ann's task, bob's task, the bill and the local draft.
		assertEquals(4, screens.listed(tab).size());

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		longPress(tab, "Lead the way");
		// Long-pressing someone else's task raises no dialog at all.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		longPress(tab, "Trip costs");
		// The bill gives a message dialog instead of a delete confirmation.
		assertEquals("不能删除记账", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		longPress(tab, "Buy bread");
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		// A draft is removed locally at once, so no wait is needed.
		assertEquals(3, screens.listed(tab).size());

		longPress(tab, "Pack tents");
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		// Deleting ann's own task goes through the server, so the list is polled until it shrinks.
		host.waitUntil(() -> screens.listed(tab).size() == 2, 10000);
		// Afterwards get_info for the deleted task returns ret 1002 instead of the task.
		assertEquals(1002, host.backend.call(screens.bob, "/task/get_info", "task_id", "" + mine).getInt("ret"));
	}

	@Test
	public void plainMemberIsNotOfferedToAddTasks() throws Exception {
		int dan = host.backend.createUser("13800000004", "pd", "Dan");
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		// Here dan creates the outing and ann only joins it, so ann is a plain member.
		int picnic = host.backend.call(dan, "/activity/create", "activity_title", "Picnic", "invitees", "" + ann,
				"activity_start_date", DateTime.now().addHours(-1).format3339(false),
				"activity_end_date", DateTime.now().addHours(48).format3339(false)).getInt("activity_id");
		host.backend.call(ann, "/activity/reply", "activity_id", "" + picnic, "decision", "0");
		InHuodongTabActivity member = screens.annLogsIn();
		// Logging in lands ann on the outing she joined.
		assertEquals(picnic, member.huodongId);
		android.view.View add = member.getWindow().getDecorView().findViewById(R.id.add);
		// The add action is either absent from the window or hidden.
		assertTrue(add == null || !add.isShown());
	}

	private void longPress(InHuodongTabActivity tab, String description) {
		ListView list = (ListView) tab.findViewById(R.id.tasklist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CommonTask && description.equals(((CommonTask) item).description)) {
				// Calls the list's long-click listener directly, with a null view and id 0, for
				// the first row whose task has the description.
				list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
				host.step();
				return;
			}
		}
		// Reached only when no listed CommonTask has that description.
		throw new AssertionError("no task " + description + " listed");
	}

	/** Drags the list down from its top and lets go, as a user pulling to refresh does. */
	private void pull(ListView list) {
		// The gesture starts at y 10, moves in 30 px steps to y 600 (20 moves, the one at y sent
		// at t + y ms) and lifts at t + 700 ms.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		host.step();
	}
}
