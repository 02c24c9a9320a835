/*
 * Tests of NewChatActivity, opened by the "+" of the main screen's messages tab. A name typed by
 * hand must belong to a known friend or nothing is sent. Friends are otherwise picked in a
 * checkbox list that the addmsgrecv button opens and then confirms, and only one friend can be
 * taken. A send appears in the screen's own list, and EMChatManager keeps the conversation under
 * "u" followed by the user id.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.fragment.OutingScreens;

@RunWith(RobolectricTestRunner.class)
public class NewChatTest {
	/**
	 * A fresh host per test; its backend is stopped after the test.
	 */
	private final AppHost host = new AppHost();
	private final ChatScreens screens = new ChatScreens(host);

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	/** The "+" of the messages tab. */
	private NewChatActivity newChat(MainActivity main) {
		// The add item of the main screen, reached here while the messages tab (currentTab 2) is
		// showing.
		shadowOf(main).clickMenuItem(R.id.add);
		return host.waitFor(NewChatActivity.class);
	}

	@Test
	public void aNewMessageGoesToThePickedFriendAndAnUnknownNameIsRefused() {
		screens.friends();
		MainActivity main = host.logIn(ChatScreens.ANN, "pa", MainActivity.class);
		shadowOf(main).clickMenuItem(android.R.id.home);
		ChatScreens.tap(main.findViewById(R.id.xiaoxi));
		// The tab switch happens after the tap, so the test waits for currentTab to reach 2 before
		// using the add item.
		host.waitUntil(() -> main.currentTab == 2, 5000);

		// an unknown name: nothing is sent and the screen closes
		NewChatActivity chat = newChat(main);
		((EditText) chat.findViewById(R.id.edit_name)).setText("Zed");
		((EditText) chat.findViewById(R.id.edit_content)).setText("hello?");
		// An unknown name is refused with a toast, nothing is sent, and the screen closes back to
		// MainActivity.
		ChatScreens.tap(chat.findViewById(R.id.btn_send));
		assertEquals("不认识的好友:Zed，无法发送", ShadowToast.getTextOfLatestToast());
		host.waitFor(MainActivity.class);

		// pick Bob from the friends, confirm, send
		chat = newChat(main);
		// The first tap opens the friend list and the second confirms the checked friend into
		// edit_name; the step between lets the list fill.
		ChatScreens.tap(chat.findViewById(R.id.addmsgrecv));
		host.step();
		check((ListView) chat.findViewById(R.id.pengyouList), "Bob");
		ChatScreens.tap(chat.findViewById(R.id.addmsgrecv));
		assertEquals("Bob", ((EditText) chat.findViewById(R.id.edit_name)).getText().toString());
		((EditText) chat.findViewById(R.id.edit_content)).setText("are you coming?");
		ChatScreens.tap(chat.findViewById(R.id.btn_send));
		ListView rows = (ListView) chat.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("are you coming?", ChatScreens.text(ChatScreens.row(rows, 0)));
		// The wait needs the last message of the conversation with Bob to reach SUCCESS, so that
		// it is really sent.
		host.waitUntil(() -> EMChatManager.getInstance().getConversation("u" + screens.bob).getLastMessage().status == EMMessage.Status.SUCCESS, 5000);

		// the conversation is in Ann's message list
		shadowOf(chat).clickMenuItem(android.R.id.home);
		host.waitFor(MainActivity.class);
		ListView messages = (ListView) main.messageFragment.getView().findViewById(R.id.list);
		host.waitUntil(() -> OutingScreens.listTexts(messages).contains("are you coming?"), 5000);
	}

	/**
	 * Clicks the checkbox of every laid-out row with that exact name; rows not yet laid out are
	 * not seen.
	 */
	private static void check(ListView friends, String name) {
		for (int i = 0; i < friends.getChildCount(); i++)
			if (name.equals(((TextView) friends.getChildAt(i).findViewById(R.id.pengyouname)).getText().toString()))
				((CheckBox) friends.getChildAt(i).findViewById(R.id.check)).performClick();
	}

	@Test
	public void sendingWithThePickerOpenAsksToConfirmAndOnlyOneFriendIsTaken() {
		screens.friends();
		// Carl is invited and answers with status 0, which the test relies on to make him a second
		// friend for the picker.
		int carl = host.backend.createUser("13800000003", "pc", "Carl");
		host.backend.call(screens.ann, "/friendship/add", "invited_uid", "" + carl);
		host.backend.call(carl, "/friendship/reply", "inviting_uid", "" + screens.ann, "status", "0");
		MainActivity main = host.logIn(ChatScreens.ANN, "pa", MainActivity.class);
		shadowOf(main).clickMenuItem(android.R.id.home);
		ChatScreens.tap(main.findViewById(R.id.xiaoxi));
		host.waitUntil(() -> main.currentTab == 2, 5000);

		NewChatActivity chat = newChat(main);
		ChatScreens.tap(chat.findViewById(R.id.addmsgrecv));
		host.step();
		ListView friends = (ListView) chat.findViewById(R.id.pengyouList);
		check(friends, "Bob");
		check(friends, "Carl");
		((EditText) chat.findViewById(R.id.edit_content)).setText("hi");
		// Sending while the picker is open and unconfirmed is refused with a toast.
		ChatScreens.tap(chat.findViewById(R.id.btn_send));
		assertEquals("请先确认选择的好友", ShadowToast.getTextOfLatestToast());

		// Confirming with two friends checked keeps only one and says so; which one is kept is not
		// fixed, so either name is accepted.
		ChatScreens.tap(chat.findViewById(R.id.addmsgrecv));
		assertEquals("抱歉，暂时只能私信一位好友", ShadowToast.getTextOfLatestToast());
		String first = ((EditText) chat.findViewById(R.id.edit_name)).getText().toString();
		assertTrue(first, first.equals("Bob") || first.equals("Carl"));
		ChatScreens.tap(chat.findViewById(R.id.btn_send));
		// The conversation id is derived from whichever friend was kept, and exactly one message
		// must reach it.
		String to = "u" + (first.equals("Bob") ? screens.bob : carl);
		host.waitUntil(() -> EMChatManager.getInstance().getConversation(to).getMsgCount() == 1, 5000);
		assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
	}
}
