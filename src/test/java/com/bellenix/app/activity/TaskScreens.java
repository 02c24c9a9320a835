package com.bellenix.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.DateTime;

/** What the task tests share: an outing with members, and the task screens as a user drives them. */
final class TaskScreens {
	final AppHost host;
	int ann, bob, cat, outing;

	TaskScreens(AppHost host) {
		this.host = host;
	}

	/** Ann's outing with Bob and Cat; Ann logs in and opens its task tab. */
	InHuodongTabActivity annOpensTasks() throws Exception {
		outing();
		return annLogsIn();
	}

	/** Ann's outing (from an hour ago to two days on) that Bob and Cat joined. */
	void outing() throws Exception {
		ann = host.backend.createUser("13800000001", "pa", "Ann");
		bob = host.backend.createUser("13800000002", "pb", "Bob");
		cat = host.backend.createUser("13800000003", "pc", "Cat");
		JSONObject o = host.backend.call(ann, "/activity/create", "activity_title", "Hike", "invitees", bob + "," + cat,
				"activity_start_date", DateTime.now().addHours(-1).format3339(false),
				"activity_end_date", DateTime.now().addHours(48).format3339(false));
		outing = o.getInt("activity_id");
		host.backend.call(bob, "/activity/reply", "activity_id", "" + outing, "decision", "0");
		host.backend.call(cat, "/activity/reply", "activity_id", "" + outing, "decision", "0");
	}

	/** Ann logs in (to her outing's screen) and opens its task tab. */
	InHuodongTabActivity annLogsIn() {
		InHuodongTabActivity tab = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		tab.getSupportActionBar().getTabAt(2).select();
		host.step();
		return tab;
	}

	/** Runs path as uid in the outing (activity_id added); returns the reply, which must be ok. */
	JSONObject call(int uid, String path, String... kv) throws Exception {
		String[] all = Arrays.copyOf(kv, kv.length + 2);
		all[kv.length] = "activity_id";
		all[kv.length + 1] = "" + outing;
		JSONObject reply = host.backend.call(uid, path, all);
		if (reply.getInt("ret") != 0)
			throw new AssertionError(path + ": " + reply);
		return reply;
	}

	/** The tasks the task tab lists, top down. */
	List<CommonTask> listed(InHuodongTabActivity tab) {
		ListView list = (ListView) tab.findViewById(R.id.tasklist);
		List<CommonTask> tasks = new ArrayList<CommonTask>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof CommonTask)
				tasks.add((CommonTask) list.getAdapter().getItem(i));
		return tasks;
	}

	/** Taps the listed task with the given description; returns the screen it opens. */
	Activity open(InHuodongTabActivity tab, String description) {
		ListView list = (ListView) tab.findViewById(R.id.tasklist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CommonTask && description.equals(((CommonTask) item).description)) {
				Activity before = host.top();
				list.performItemClick(null, i, 0);
				host.waitUntil(() -> host.top() != before, 10000);
				return host.top();
			}
		}
		throw new AssertionError("no task " + description + " listed");
	}

	/** Clicks the options menu item of the screen on top, then lets the app run. */
	void menu(int id) {
		shadowOf(host.top()).clickMenuItem(id);
		host.step();
	}

	/** Clicks the given button of the latest dialog. */
	void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		host.step();
	}

	/** "+" on the task tab, then the task kind at index (0 bill, 1 check-in, 2 reminder, 3 vote, 4 checklist). */
	Activity create(InHuodongTabActivity tab, int kind) {
		shadowOf(tab).clickMenuItem(R.id.add);
		host.step();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
		host.step();
		return host.top();
	}

	/** Taps the time field and sets the picker to the given time. */
	void pickTime(Activity screen, int fieldId, DateTime t) {
		screen.findViewById(fieldId).performClick();
		host.step();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(t.year, t.month, t.monthDay);
		TimePicker time = (TimePicker) d.findViewById(R.id.time_picker);
		time.setHour(t.hour);
		time.setMinute(t.minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
	}

	/** In an open people picker, ticks the rows of the given names, then Done. */
	void pickPeople(String... names) {
		Activity picker = host.top();
		ListView list = (ListView) picker.findViewById(R.id.selectcontactlist);
		for (String name : names) {
			boolean found = false;
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (name.equals(((TextView) row.findViewById(R.id.pengyouname)).getText().toString())) {
					row.findViewById(R.id.check).performClick();
					found = true;
				}
			}
			if (!found)
				throw new AssertionError("no row " + name + " in " + picker);
		}
		picker.findViewById(R.id.selectok).performClick();
		host.step();
	}
}
