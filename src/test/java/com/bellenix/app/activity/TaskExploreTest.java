package com.bellenix.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.util.DateTime;

@RunWith(RobolectricTestRunner.class)
public class TaskExploreTest {
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.backend.stop();
	}

	@Test
	public void explore() throws Exception {
		int a = host.backend.createUser("13800000001", "pa", "Ann");
		int b = host.backend.createUser("13800000002", "pb", "Bob");
		DateTime start = DateTime.now().addHours(-1), end = DateTime.now().addHours(48);
		JSONObject o = host.backend.call(a, "/activity/create", "activity_title", "Hike", "invitees", "" + b,
				"activity_start_date", start.format3339(false), "activity_end_date", end.format3339(false));
		host.backend.call(b, "/activity/reply", "activity_id", "" + o.getInt("activity_id"), "decision", "0");
		InHuodongTabActivity tab = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		tab.getSupportActionBar().getTabAt(2).select();
		host.step();
		shadowOf(tab).clickMenuItem(R.id.add);
		host.step();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("DIALOG " + d);
		shadowOf(d).clickOnItem(2);
		host.step();
		System.out.println("TOP " + host.top());
	}
}
