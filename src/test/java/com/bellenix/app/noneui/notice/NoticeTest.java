package com.bellenix.app.noneui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.activity.HuodongDetailActivity;
import com.bellenix.app.activity.JoinHuodongActivity;
import com.bellenix.app.activity.LoginRegActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.cache.DataStore;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.backend.stop();
	}

	@Test
	public void outingInviteReachesTheMessageListAndTheReplyReachesTheInviter() {
		final MainActivity main = host.signIn("13800000002", "pwdB", "Bob");
		int b = DataStore.getCurrentUserId();
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		host.backend.call(a, "/activity/create", "activity_title", "Picnic", "invitees", String.valueOf(b));

		host.waitUntil(() -> DataStore.tasks.size() == 1, 10000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.xiaoxiplus).getVisibility());
		assertNotNull(shadowOf(notifications()).getNotification(16));

		main.findViewById(R.id.xiaoxi).performClick();
		host.waitUntil(() -> main.currentTab == 2, 5000);
		ListView list = (ListView) main.messageFragment.getView().findViewById(R.id.list);
		host.step();
		assertTrue(texts(list), texts(list).contains("活动邀请 [Picnic]"));
		assertEquals(View.GONE, main.findViewById(R.id.xiaoxiplus).getVisibility());

		shadowOf(list).performItemClick(0);
		HuodongDetailActivity detail = host.waitFor(HuodongDetailActivity.class);
		shadowOf(detail).clickMenuItem(R.id.ok);
		JoinHuodongActivity join = host.waitFor(JoinHuodongActivity.class);
		((EditText) join.findViewById(R.id.nanxing)).setText("1");
		shadowOf(join).clickMenuItem(R.id.join);
		host.waitUntil(() -> !(host.top() instanceof JoinHuodongActivity), 10000);

		logOut();
		final MainActivity mainA = host.logIn("13800000001", "pwdA", MainActivity.class);
		host.waitUntil(() -> DataStore.tasks.size() == 1, 10000);
		assertTrue(DataStore.tasks.get(0) instanceof OutingInviteResponseMsg);
		assertNotNull(shadowOf(notifications()).getNotification(17));
	}

	private void logOut() {
		final MainActivity main = host.waitFor(MainActivity.class);
		main.findViewById(R.id.sheding).performClick();
		host.waitUntil(() -> main.currentTab == 3, 5000);
		shadowOf(main).clickMenuItem(R.id.logout);
		host.waitFor(LoginRegActivity.class);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
