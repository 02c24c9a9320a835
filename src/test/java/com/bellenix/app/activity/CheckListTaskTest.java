/*
 * Exercises the checklist task screens: creating a list with items and people per item, ticking
 * and reporting, the results counts, editing, closing, the high-priority prompt and the form's
 * validation. Tasks are built either through the creation form, whose item rows addItem drives by
 * child index, or directly on the backend through packing. Every test then checks the stored items
 * or assignee statuses by calling the backend as some member. The status helper can be polled from
 * a waitUntil condition.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.util.DateTime;

@RunWith(RobolectricTestRunner.class)
public class CheckListTaskTest {
	private final AppHost host = new AppHost();
	private final TaskScreens screens = new TaskScreens(host);

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	@Test
	public void checklistIsCreatedWithItemsAndPeoplePerItem() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		// Passing 4 must open the checklist form; the cast fails otherwise.
		TaskCreateCheckListActivity create = (TaskCreateCheckListActivity) screens.create(tab, 4);
		((EditText) create.findViewById(R.id.ettaskname)).setText("Packing");
		((EditText) create.findViewById(R.id.ettaskdesc)).setText("What to bring");
		screens.pickTime(create, R.id.taskenddatetime, DateTime.now().addHours(6));
		// Tent for Bob only, Stove for Bob and Cat; the assertions expect the uids in that picked
		// order.
		addItem(create, "Tent", "Bob");
		addItem(create, "Stove", "Bob", "Cat");
		screens.menu(R.id.publish);
		host.waitUntil(() -> "任务发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

		int id = screens.listed(tab).get(0).getObjId();
		// Read as Cat, who is one of the people on the list.
		JSONArray items = host.backend.call(screens.cat, "/checklist/get_info", "task_id", "" + id).getJSONArray("items");
		assertEquals("Tent", items.getJSONObject(0).getString("item_name"));
		assertEquals("[" + screens.bob + "]", items.getJSONObject(0).getJSONArray("unchecked_uids").toString());
		assertEquals("Stove", items.getJSONObject(1).getString("item_name"));
		assertEquals("[" + screens.bob + "," + screens.cat + "]", items.getJSONObject(1).getJSONArray("unchecked_uids").toString());
	}

	@Test
	public void assigneeTicksAndReportsAndTheResultsCountItemsAndPeopleDone() throws Exception {
		screens.outing();
		// Bob creates the list, so Ann is only an assignee.
		JSONObject list = packing(screens.bob, "medium");
		int id = list.getInt("task_id");
		// Cat reports the second item, Stove, before Ann opens the task, so the final status mixes
		// two members' reports.
		screens.call(screens.cat, "/checklist/report", "task_id", "" + id, "checked_ids",
				"" + list.getJSONArray("items").getJSONObject(1).getInt("item_id"));
		InHuodongTabActivity tab = screens.annLogsIn();
		TaskDetailCheckListActivity detail = (TaskDetailCheckListActivity) screens.open(tab, "What to bring");

		ListView rows = (ListView) detail.findViewById(R.id.taskoplist);
		// Row 0 is Tent.
		rows.getChildAt(0).findViewById(R.id.zidingyicheck).performClick();
		screens.menu(R.id.taskcomit);
		host.waitUntil(() -> "清单提交成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		JSONArray items = host.backend.call(screens.bob, "/checklist/get_status", "task_id", "" + id).getJSONArray("items");
		assertEquals("[" + screens.ann + "]", items.getJSONObject(0).getJSONArray("checked_uids").toString());
		// Ann ticked only Tent, so she is still the one unchecked on Stove once Cat has reported.
		assertEquals("[" + screens.ann + "]", items.getJSONObject(1).getJSONArray("unchecked_uids").toString());

		screens.menu(R.id.taskstatistics);
		TaskStatisticCheckListActivity results = host.waitFor(TaskStatisticCheckListActivity.class);
		// Worked counts: Tent has only Ann, who ticked it, so it is done; Stove has Ann and Cat
		// and only Cat reported it, so 1 of 2 items is done. Of the 2 people, Cat finished her
		// only item while Ann still owes Stove, so 1 person is done.
		host.waitUntil(() -> "2项".equals(text(results, R.id.tvitemtotalnum)), 10000);
		assertEquals("1项", text(results, R.id.tvitemactualnum));
		assertEquals("2人", text(results, R.id.tvpeopletotalnum));
		assertEquals("1人", text(results, R.id.tvpeopleactualnum));
	}

	@Test
	public void creatorEditsTheListThenClosesIt() throws Exception {
		screens.outing();
		// Ann creates this list so that the edit item is offered to her.
		int id = packing(screens.ann, "medium").getInt("task_id");
		InHuodongTabActivity tab = screens.annLogsIn();
		screens.open(tab, "What to bring");
		screens.menu(R.id.taskedit);
		TaskCreateCheckListActivity edit = host.waitFor(TaskCreateCheckListActivity.class);
		LinearLayout rows = (LinearLayout) edit.findViewById(R.id.ly_zidingyi);
		((EditText) ((RelativeLayout) rows.getChildAt(0)).getChildAt(3)).setText("Tarp");
		((RelativeLayout) rows.getChildAt(1)).getChildAt(2).performClick();
		// Row 0 is renamed to Tarp and row 1 removed by its child 2, so with Rope added the stored
		// list holds exactly Tarp then Rope.
		addItem(edit, "Rope", "Cat");
		screens.menu(R.id.publish);
		host.waitUntil(() -> "任务更改成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		JSONArray items = host.backend.call(screens.cat, "/checklist/get_info", "task_id", "" + id).getJSONArray("items");
		assertEquals(2, items.length());
		assertEquals("Tarp", items.getJSONObject(0).getString("item_name"));
		assertEquals("Rope", items.getJSONObject(1).getString("item_name"));
		assertEquals("[" + screens.cat + "]", items.getJSONObject(1).getJSONArray("unchecked_uids").toString());

		// Saving the edit returns to the tab; the detail is reopened to see the renamed item.
		host.waitFor(InHuodongTabActivity.class);
		TaskDetailCheckListActivity detail = (TaskDetailCheckListActivity) screens.open(tab, "What to bring");
		assertEquals("Tarp", ((TextView) ((ListView) detail.findViewById(R.id.taskoplist)).getChildAt(0)
				.findViewById(R.id.zidingyiitem)).getText().toString());
		screens.menu(R.id.taskclose);
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		// Waits for the status label to change after closing.
		host.waitUntil(() -> "已结束".equals(text(detail, R.id.taskstatus)), 10000);
		assertEquals("closed", host.backend.call(screens.bob, "/checklist/get_info", "task_id", "" + id).getString("status"));
	}

	@Test
	public void highPriorityChecklistPostponedAsksAgainAndIsAcceptedInItsDialog() throws Exception {
		screens.outing();
		// Bob sets a high-priority list for Ann, which prompts her when she opens it.
		int id = packing(screens.bob, "high").getInt("task_id");
		InHuodongTabActivity tab = screens.annLogsIn();
		screens.open(tab, "What to bring");
		// The prompt shown on this first opening, kept to compare with the next one.
		android.app.AlertDialog asked = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button postpones; the task is left and opened again.
		screens.answer(DialogInterface.BUTTON_NEUTRAL);
		screens.menu(android.R.id.home);
		host.waitFor(InHuodongTabActivity.class);

		screens.open(tab, "What to bring");
		// Reopening must show a new prompt, not the one that was postponed.
		org.junit.Assert.assertNotSame(asked, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		// Accepting in the dialog should change Ann's assignee status on the server.
		host.waitUntil(() -> "assigned".equals(status(id, screens.ann)), 10000);
	}

	@Test
	public void listFormRefusesItemsWithoutTextOrPeople() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		TaskCreateCheckListActivity create = (TaskCreateCheckListActivity) screens.create(tab, 4);
		((EditText) create.findViewById(R.id.ettaskname)).setText("Packing");
		screens.pickTime(create, R.id.taskenddatetime, DateTime.now().addHours(6));
		screens.menu(R.id.publish);
		// With no item rows the form refuses to publish.
		assertEquals("没有清单项\r\n", message());

		addItem(create, "Tent", "Bob");
		// Adds an empty row after the filled one; the expected message names row 2 as lacking both
		// text and people.
		create.findViewById(R.id.addtaskitem).performClick();
		screens.menu(R.id.publish);
		assertEquals("清单项 2.  为空, 负责人为空\r\n", message());
		// The refused form stays on top.
		org.junit.Assert.assertSame(create, host.top());
	}

	private static String message() {
		// Reads the message of the most recent alert dialog.
		return org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String status(int task, int uid) {
		try {
			JSONArray a = host.backend.call(screens.bob, "/task/get_info", "task_id", "" + task).getJSONArray("assignees");
			for (int i = 0; i < a.length(); i++)
				if (a.getJSONObject(i).getInt("uid") == uid)
					return a.getJSONObject(i).getString("status");
			// "none" stands for a uid missing from the assignees.
			return "none";
		} catch (Exception e) {
			// Checked exceptions are rethrown as AssertionError, so this can be called from a
			// waitUntil lambda.
			throw new AssertionError(e);
		}
	}

	/** A packing list set by the given user: Tent for Ann, Stove for Ann and Cat. */
	private JSONObject packing(int by, String priority) throws Exception {
		// The items argument is a JSON array written by hand; each entry pairs item_name with the
		// uids responsible for it.
		return screens.call(by, "/checklist/create", "subject", "Packing", "description", "What to bring",
				"ids", screens.ann + "," + screens.cat, "due_date", DateTime.now().addHours(6).format3339(false), "priority", priority,
				"items", "[{\"item_name\":\"Tent\",\"ids\":[" + screens.ann + "]},{\"item_name\":\"Stove\",\"ids\":[" + screens.ann + ","
						+ screens.cat + "]}]");
	}

	/** Adds an item row with its text and picks its people. */
	private void addItem(TaskCreateCheckListActivity create, String text, String... people) {
		create.findViewById(R.id.addtaskitem).performClick();
		LinearLayout rows = (LinearLayout) create.findViewById(R.id.ly_zidingyi);
		// Takes the second child from the end as the new row, relying on the container ending with
		// a child that is not an item row.
		RelativeLayout row = (RelativeLayout) rows.getChildAt(rows.getChildCount() - 2);
		((EditText) row.getChildAt(3)).setText(text);
		// Child 0 of the row opens the people picker; the test waits for the picker and then for
		// the form before returning.
		row.getChildAt(0).performClick();
		host.waitFor(SelectTaskPeopleActivity.class);
		screens.pickPeople(people);
		host.waitFor(TaskCreateCheckListActivity.class);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
