package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;

@RunWith(RobolectricTestRunner.class)
public class OutingTest {
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.backend.stop();
	}

	@Test
	public void createAnOuting() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		MainActivity main = host.signIn("13800000001", "pa", "Ann");
		shadowOf(main).clickMenuItem(R.id.add);
		AddHuodongActivity add = host.waitFor(AddHuodongActivity.class);
		((EditText) add.findViewById(R.id.add_hd_title)).setText("Hike");
		shadowOf(add).clickMenuItem(R.id.publish);
		host.step();
		System.out.println("DLG " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(3000);
		System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		host.waitFor(MainActivity.class);
		System.out.println("TOP " + host.top());
	}
}
