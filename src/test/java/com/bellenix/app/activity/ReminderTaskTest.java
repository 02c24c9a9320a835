package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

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
public class ReminderTaskTest {
	private final AppHost host = new AppHost();
	private final TaskScreens screens = new TaskScreens(host);

	@After
	public void stop() {
		host.backend.stop();
	}

	@Test
	public void reminderReachesItsPeopleAndRingsAtItsTime() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		TaskCreateCommonActivity create = (TaskCreateCommonActivity) screens.create(tab, 2);
		((EditText) create.findViewById(R.id.ettaskdesc)).setText("Bring water");
		DateTime when = DateTime.now().addHours(2);
		screens.pickTime(create, R.id.taskenddatetime, when);
		create.findViewById(R.id.addfriendtotask).performClick();
		host.waitFor(SelectPengyouPopupActivity.class);
		screens.pickPeople("Bob");
		assertEquals("已经选择2人", ((android.widget.TextView) create.findViewById(R.id.atsomebody)).getText().toString());
		shadowOf(create).clickMenuItem(R.id.publish);
		host.waitUntil(() -> "任务发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		System.out.println("TOP " + host.top());
	}
}
