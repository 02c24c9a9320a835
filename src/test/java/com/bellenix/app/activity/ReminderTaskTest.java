/*
 * Robolectric tests that drive an outing's reminder screens end to end against the test backend
 * held by AppHost. They cover creating a reminder through the form, receiving tasks others set,
 * finishing, reassigning and closing a task, keeping drafts, accepting high-priority tasks, and
 * form validation. Each test builds its users and outing through the shared TaskScreens helper and
 * works the UI. It then checks both the screen and the backend's /task/get_info reply. Alarms are
 * read from Robolectric's shadow AlarmManager and fired by sending their PendingIntent, which
 * brings up AlarmActivity and an overlay window found among the shadow window manager's views.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.DateTime;

@RunWith(RobolectricTestRunner.class)
public class ReminderTaskTest {
	/**
	 * JUnit makes a new test instance for every test method, so each test gets its own host and
	 * backend.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Shares the host; its ann, bob, cat and outing ids stay unset until outing() fills them in.
	 */
	private final TaskScreens screens = new TaskScreens(host);

	@After
	public void stop() {
		// Runs after every test: the app host is shut down first, then its backend is stopped.
		host.shutDown();
		host.backend.stop();
	}

	@Test
	public void reminderReachesItsPeopleAndRingsAtItsTime() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		// Index 2 in TaskScreens.create picks the reminder kind from the add dialog.
		TaskCreateCommonActivity create = (TaskCreateCommonActivity) screens.create(tab, 2);
		((EditText) create.findViewById(R.id.ettaskdesc)).setText("Bring water");
		// Two hours ahead falls inside the outing, which TaskScreens.outing() runs until 48 hours
		// from now.
		DateTime when = DateTime.now().addHours(2);
		screens.pickTime(create, R.id.taskenddatetime, when);
		create.findViewById(R.id.addfriendtotask).performClick();
		host.waitFor(SelectPengyouPopupActivity.class);
		// Only the bob row is ticked, yet the label counts two people, so the form counts the
		// creator too; the assignee check below expects both ids.
		screens.pickPeople("Bob");
		assertEquals("已经选择2人", ((TextView) create.findViewById(R.id.atsomebody)).getText().toString());
		screens.menu(R.id.publish);
		// Publishing is asynchronous, so the test polls up to 10000 ms for the expected toast
		// instead of checking right away.
		host.waitUntil(() -> "任务发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

		CommonTask task = screens.listed(tab).get(0);
		assertEquals("Bring water", task.description);
		// The reply is read as bob, which shows the task reached an assignee on the server and not
		// only the local list.
		JSONObject seen = host.backend.call(screens.bob, "/task/get_info", "task_id", "" + task.getObjId());
		assertEquals("Bring water", seen.getString("description"));
		// uids sorts the ids, so the server's order does not matter; the expected string assumes
		// ann's id sorts before bob's.
		assertEquals("[" + screens.ann + "," + screens.bob + "]", uids(seen.getJSONArray("assignees")));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The alarm fires at the due time cut down to a whole minute, for example 7,265,000 ms /
		// 60000 = 121, times 60000 = 7,260,000 ms.
		assertEquals(when.toMillis(false) / 60000 * 60000, alarm.triggerAtTime);
		// Sending the alarm's PendingIntent delivers what AlarmManager would at the trigger time,
		// without waiting for the clock.
		alarm.operation.send();
		AlarmActivity ring = host.waitFor(AlarmActivity.class);
		// With sound left at its default, both the vibrator and the media player run.
		assertTrue(shadowOf((Vibrator) ring.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(ring.mediaPlayer.isPlaying());
		View overlay = overlay();
		assertEquals("Bring water", ((TextView) overlay.findViewById(R.id.alarm_message)).getText().toString());
		// The overlay shows the outing's title as well, which TaskScreens.outing() sets.
		assertEquals("Hike", ((TextView) overlay.findViewById(R.id.huodong_title)).getText().toString());
		// Tapping the overlay's view button opens the task's detail screen and, as the last assert
		// shows, stops the sound.
		clickText(overlay, "查看");
		TaskDetailCommonActivity detail = host.waitFor(TaskDetailCommonActivity.class);
		assertEquals("Bring water", ((TextView) detail.findViewById(R.id.taskdesc)).getText().toString());
		assertFalse(ring.mediaPlayer.isPlaying());
	}

	@Test
	public void assigneeGetsATaskSetWhileSheIsInTheOuting() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		// The task is made on the server by bob while ann's tab is already open. TaskScreens.call
		// appends activity_id and fails unless ret is 0.
		screens.call(screens.bob, "/task/create_task", "task_type", "base", "subject", "提醒", "description", "Lead the way",
				"ids", screens.ann + "," + screens.bob, "due_date", DateTime.now().addHours(3).format3339(false), "reminder", "alarm");
		// No refresh gesture is made, so the list must update by itself within 10000 ms.
		host.waitUntil(() -> screens.listed(tab).size() == 1, 10000);
		assertEquals("Lead the way", screens.listed(tab).get(0).description);
		// An alarm-type reminder that includes ann schedules exactly one alarm on her device.
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void assignerStopsRemindingAssignsMoreAndCloses() throws Exception {
		// Only the users and outing are made here, so the task below exists on the server before
		// ann logs in.
		screens.outing();
		int id = screens.call(screens.ann, "/task/create_task", "task_type", "base", "subject", "提醒", "description", "Pack tents",
				"ids", screens.ann + "," + screens.bob, "due_date", DateTime.now().addHours(3).format3339(false),
				"reminder", "alarm", "priority", "medium").getInt("task_id");
		InHuodongTabActivity tab = screens.annLogsIn();
		// Logging in is enough to schedule the alarm for a task that already exists.
		assertEquals(1, alarms().getScheduledAlarms().size());
		TaskDetailCommonActivity detail = (TaskDetailCommonActivity) screens.open(tab, "Pack tents");

		screens.menu(R.id.taskcomit);
		// Confirming the taskcomit dialog removes the task's alarm.
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		screens.menu(R.id.taskassign);
		host.waitFor(SelectPengyouPopupActivity.class);
		screens.pickPeople("Cat");
		host.waitUntil(() -> "任务已分派".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// Assigning cat adds her to the existing assignees instead of replacing them.
		assertEquals("[" + screens.ann + "," + screens.bob + "," + screens.cat + "]",
				uids(host.backend.call(screens.cat, "/task/get_info", "task_id", "" + id).getJSONArray("assignees")));

		screens.menu(R.id.taskclose);
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		// The status text is polled because the close request completes asynchronously.
		host.waitUntil(() -> "已结束".equals(((TextView) detail.findViewById(R.id.taskstatus)).getText().toString()), 10000);
		// Another member reads the status as closed, so the close reached the server.
		assertEquals("closed", host.backend.call(screens.bob, "/task/get_info", "task_id", "" + id).getString("status"));
	}

	@Test
	public void homeKeepsTheFormAsADraftListedFirst() throws Exception {
		screens.outing();
		// A task with no due_date or reminder, so no alarm is involved; it only serves as a second
		// list entry.
		screens.call(screens.ann, "/task/create_task", "task_type", "base", "subject", "提醒", "description", "Pack tents",
				"ids", "" + screens.bob, "priority", "medium");
		InHuodongTabActivity tab = screens.annLogsIn();
		TaskCreateCommonActivity create = (TaskCreateCommonActivity) screens.create(tab, 2);
		((EditText) create.findViewById(R.id.ettaskdesc)).setText("Buy bread");
		// Leaving the form with the home action keeps its contents as a draft instead of
		// discarding them.
		screens.menu(android.R.id.home);
		host.waitFor(InHuodongTabActivity.class);
		// The local draft is listed ahead of the task that came from the server.
		assertEquals("Buy bread", screens.listed(tab).get(0).description);
		assertEquals("Pack tents", screens.listed(tab).get(1).description);

		// Opening a draft brings back the create form, not a detail screen, with the text
		// restored.
		TaskCreateCommonActivity resumed = (TaskCreateCommonActivity) screens.open(tab, "Buy bread");
		assertEquals("Buy bread", ((EditText) resumed.findViewById(R.id.ettaskdesc)).getText().toString());
	}

	@Test
	public void highPriorityTaskIsAcceptedInItsDialog() throws Exception {
		screens.outing();
		int id = screens.call(screens.bob, "/task/create_task", "task_type", "base", "subject", "提醒", "description", "Lead the way",
				"ids", screens.ann + "," + screens.bob, "priority", "high").getInt("task_id");
		InHuodongTabActivity tab = screens.annLogsIn();
		screens.open(tab, "Lead the way");
		// Opening it raises a confirm dialog rather than just showing the detail.
		assertEquals("确认接受任务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		// A positive answer sets ann's assignee status to assigned on the server.
		host.waitUntil(() -> status(id, screens.ann).equals("assigned"), 10000);
	}

	@Test
	public void postponedTaskAsksAgainRefusedOneNeitherAsksNorReportsAccepted() throws Exception {
		screens.outing();
		int id = screens.call(screens.bob, "/task/create_task", "task_type", "base", "subject", "提醒", "description", "Lead the way",
				"ids", screens.ann + "," + screens.bob, "priority", "high").getInt("task_id");
		InHuodongTabActivity tab = screens.annLogsIn();
		screens.open(tab, "Lead the way");
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button puts off the decision, so the next open must ask again.
		screens.answer(DialogInterface.BUTTON_NEUTRAL);
		screens.menu(android.R.id.home);
		host.waitFor(InHuodongTabActivity.class);

		screens.open(tab, "Lead the way");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog instance shows that the prompt was raised a second time.
		assertNotSame(asked, again);
		// The negative button refuses the task; after this the prompt must not come back.
		screens.answer(DialogInterface.BUTTON_NEGATIVE);
		screens.menu(android.R.id.home);
		host.waitFor(InHuodongTabActivity.class);

		screens.open(tab, "Lead the way");
		// The latest dialog is still the earlier one, so opening the task again raised no prompt.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
		// Gives any request the refusal started 500 ms to finish before the status is read.
		host.run(500);
		// ann's status stays new: neither the postponement nor the refusal reported acceptance.
		assertEquals("new", status(id, screens.ann));
	}

	@Test
	public void formListsEveryMissingOrOutOfRangeFieldAndStaysOpen() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		TaskCreateCommonActivity create = (TaskCreateCommonActivity) screens.create(tab, 2);
		screens.menu(R.id.publish);
		// An empty form lists each missing field in one message, one line per problem, each line
		// ended by CRLF.
		assertEquals("没有提醒开始时间\r\n没有提醒留言\r\n", message());

		((EditText) create.findViewById(R.id.ettaskdesc)).setText("Bring water");
		// 60 hours ahead is past the outing's end at 48 hours, which is the range error expected
		// next.
		screens.pickTime(create, R.id.taskenddatetime, DateTime.now().addHours(60));
		screens.menu(R.id.publish);
		assertEquals("提醒不能晚于活动结束\r\n", message());

		// Two hours in the past is before now, so a different range error is expected.
		screens.pickTime(create, R.id.taskenddatetime, DateTime.now().addHours(-2));
		screens.menu(R.id.publish);
		assertEquals("提醒不能早于当前时间\r\n", message());
		// Failed validation leaves the form on top instead of closing it.
		assertSame(create, host.top());
		host.run(300);
		// Even after 300 ms nothing is listed, so a rejected form creates neither a task nor a
		// draft.
		assertEquals(0, screens.listed(tab).size());
	}

	@Test
	public void pickerReturnsEveryoneSelectedAndPeopleUnselectedLater() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		TaskCreateCommonActivity create = (TaskCreateCommonActivity) screens.create(tab, 2);
		((EditText) create.findViewById(R.id.ettaskdesc)).setText("Bring water");
		screens.pickTime(create, R.id.taskenddatetime, DateTime.now().addHours(2));
		create.findViewById(R.id.addfriendtotask).performClick();
		SelectPengyouPopupActivity picker = host.waitFor(SelectPengyouPopupActivity.class);
		picker.findViewById(R.id.selectall).performClick();
		// With no names, pickPeople only presses Done after select-all.
		screens.pickPeople();
		assertEquals("已选全体人员", ((TextView) create.findViewById(R.id.atsomebody)).getText().toString());

		create.findViewById(R.id.addfriendtotask).performClick();
		host.waitFor(SelectPengyouPopupActivity.class);
		// Reopening the picker with everyone ticked and clicking bob's row unticks him, so the
		// task goes to ann and cat, as the final assert expects.
		screens.pickPeople("Bob");
		assertEquals("已经选择2人", ((TextView) create.findViewById(R.id.atsomebody)).getText().toString());
		screens.menu(R.id.publish);
		host.waitUntil(() -> "任务发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("[" + screens.ann + "," + screens.cat + "]", uids(host.backend.call(screens.cat, "/task/get_info", "task_id",
				"" + screens.listed(tab).get(0).getObjId()).getJSONArray("assignees")));
	}

	@Test
	public void publishTheServerRefusesIsKeptAsADraft() throws Exception {
		screens.outing();
		InHuodongTabActivity tab = screens.annLogsIn();
		TaskCreateCommonActivity create = (TaskCreateCommonActivity) screens.create(tab, 2);
		((EditText) create.findViewById(R.id.ettaskdesc)).setText("Bring water");
		screens.pickTime(create, R.id.taskenddatetime, DateTime.now().addHours(2));
		// Deleting the outing on the server behind the app's back makes the publish below fail.
		host.backend.call(screens.ann, "/activity/delete", "activity_id", "" + screens.outing, "notify_req", "false");
		screens.menu(R.id.publish);
		// startsWith is used because the failure toast text begins with a fixed prefix;
		// String.valueOf turns a missing toast into the text null rather than an exception.
		host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("任务发布失败，已存为草稿"), 10000);
		CommonTask draft = screens.listed(tab).get(0);
		assertEquals("Bring water", draft.description);
		// The kept entry reports the draft status text.
		assertEquals("草稿", draft.getStatusText(true));
		// A draft gets no alarm.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void onlyRingingRemindersGetAnAlarmWhichKeepsQuietWhenSoundIsOff() throws Exception {
		screens.outing();
		screens.call(screens.bob, "/task/create_task", "task_type", "base", "subject", "提醒", "description", "Quiet one",
				"ids", "" + screens.ann, "due_date", DateTime.now().addHours(2).format3339(false), "reminder", "none");
		screens.call(screens.bob, "/task/create_task", "task_type", "base", "subject", "提醒", "description", "Ringing one",
				"ids", "" + screens.ann, "due_date", DateTime.now().addHours(3).format3339(false), "reminder", "alarm");
		screens.annLogsIn();
		// Of the two tasks, only the alarm-type one is scheduled.
		assertEquals(1, alarms().getScheduledAlarms().size());

		// Sound is switched off in the user session before the alarm fires.
		com.bellenix.app.noneui.MyApplication.getUserSession().setSoundEnabled(false);
		alarms().getNextScheduledAlarm().operation.send();
		AlarmActivity ring = host.waitFor(AlarmActivity.class);
		assertEquals("Ringing one", ((TextView) overlay().findViewById(R.id.alarm_message)).getText().toString());
		assertTrue(shadowOf((Vibrator) ring.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// With sound off, AlarmActivity vibrates but never creates its media player.
		assertEquals(null, ring.mediaPlayer);
	}

	private static String message() {
		// Message of the newest dialog Robolectric recorded; fails with an exception if there is
		// none or it has no message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Reads the task as bob and returns uid's assignee status, or none when uid is not an
	 * assignee. Checked exceptions are wrapped in AssertionError so this can be called inside a
	 * waitUntil lambda.
	 */
	private String status(int task, int uid) {
		try {
			JSONArray a = host.backend.call(screens.bob, "/task/get_info", "task_id", "" + task).getJSONArray("assignees");
			for (int i = 0; i < a.length(); i++)
				if (a.getJSONObject(i).getInt("uid") == uid)
					return a.getJSONObject(i).getString("status");
			return "none";
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Sorts the uids and drops the spaces List.toString adds, so uids 7 and 3 give [3,7], whatever
	 * order the server returns.
	 */
	private static String uids(JSONArray assignees) throws Exception {
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < assignees.length(); i++)
			l.add(assignees.getJSONObject(i).getInt("uid"));
		Collections.sort(l);
		return l.toString().replace(" ", "");
	}

	private static ShadowAlarmManager alarms() {
		// Shadow of the application's AlarmManager, through which tests list and fire scheduled
		// alarms.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm's overlay window. */
	private static View overlay() {
		// The alarm screen adds its own window, so every view the shadow window manager holds is
		// checked for one containing alarm_title.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (v.findViewById(R.id.alarm_title) != null)
				return v;
		throw new AssertionError("no alarm window");
	}

	/**
	 * findViewsWithText matches views whose text contains the given string, ignoring case, and
	 * only the first match is clicked; it throws if there is none.
	 */
	private static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
