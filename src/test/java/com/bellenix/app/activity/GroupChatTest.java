package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.backend.stop();
	}

	@Test
	public void explore() throws Exception {
		int a = host.backend.createUser("13800000001", "pa", "Ann");
		int b = host.backend.createUser("13800000002", "pb", "Bob");
		host.backend.call(a, "/friendship/add", "invited_uid", "" + b);
		host.backend.call(b, "/friendship/reply", "inviting_uid", "" + a, "status", "0");
		JSONObject o = host.backend.call(a, "/activity/create", "activity_title", "Hike", "invitees", "" + b);
		System.out.println("CREATE " + o);
		System.out.println("REPLY " + host.backend.call(b, "/activity/reply", "activity_id", "" + o.getInt("activity_id"), "decision", "0"));
		InHuodongTabActivity outing = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		host.run(1000);
		outing.findViewById(R.id.defaut_group).performClick();
		IMChatActivity chat = host.waitFor(IMChatActivity.class);
		chat.findViewById(R.id.tv_input_hint).performClick();
		((android.widget.EditText) chat.findViewById(R.id.et_sendmessage)).setText("hello [):]");
		chat.findViewById(R.id.btn_send).performClick();
		host.run(1000);
		ListView list = (ListView) chat.findViewById(R.id.list);
		System.out.println("COUNT " + list.getAdapter().getCount()+" children "+list.getChildCount());
		chat.onBackPressed();
		host.waitFor(InHuodongTabActivity.class);
		outing.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		MainActivity main = host.waitFor(MainActivity.class);
		main.showTab(3);
		host.step();
		System.out.println("CLICK " + org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.logout));
		host.waitFor(LoginRegActivity.class);
		outing = host.logIn("13800000002", "pb", InHuodongTabActivity.class);
		host.run(1000);
		outing.findViewById(R.id.defaut_group).performClick();
		chat = host.waitFor(IMChatActivity.class);
		list = (ListView) chat.findViewById(R.id.list);
		System.out.println("COUNT B " + list.getAdapter().getCount()+" children "+list.getChildCount());
		android.widget.TextView t = (android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_chatcontent);
		System.out.println("TEXT " + t.getText());
	}
}
