/*
 * Tests one-to-one chat under Robolectric. Messages are injected with EMRelay.sendText, a user
 * logs in, the conversation is opened from the main screen's message list, and ChatActivity's rows
 * and input bar are checked. One test opens chats from an outing's member panel instead: a friend
 * gets the input bar, a non-friend does not. ChatScreens, built on the same host, sets up the
 * users and reads the chat rows.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMRelay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.fragment.OutingScreens;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
	private final AppHost host = new AppHost();
	private final ChatScreens screens = new ChatScreens(host);

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	/** The message list of the main screen, opened from the left menu. */
	private ListView messageList(MainActivity main) {
		// Opens the left menu via the home item and taps its message entry. It then waits until
		// the main screen's tab index is 2 and the message fragment has a view, plus 300 ms for
		// the list to fill.
		shadowOf(main).clickMenuItem(android.R.id.home);
		ChatScreens.tap(main.findViewById(R.id.xiaoxi));
		host.waitUntil(() -> main.currentTab == 2 && main.messageFragment.getView() != null, 5000);
		host.run(300);
		return (ListView) main.messageFragment.getView().findViewById(R.id.list);
	}

	/** Taps the row that shows the text. */
	private void tapRow(ListView list, String text) {
		// Only the rows currently laid out are searched. Adding the first visible position turns
		// the child index into the adapter position that performItemClick needs.
		for (int i = 0; i < list.getChildCount(); i++)
			if (OutingScreens.texts(list.getChildAt(i)).contains(text)) {
				shadowOf(list).performItemClick(list.getFirstVisiblePosition() + i);
				return;
			}
		throw new AssertionError("no row shows " + text + ": " + OutingScreens.listTexts(list));
	}

	@Test
	public void aPrivateMessageIsReadAndAnsweredFromTheMessageList() {
		screens.friends();
		// The message is sent before Ann logs in, so it is already waiting when her message list
		// loads.
		EMRelay.sendText("u" + screens.bob, "u" + screens.ann, false, "see you at 8", ChatScreens.ext(10000, screens.bob, "Bob"));

		MainActivity main = host.logIn(ChatScreens.ANN, "pa", MainActivity.class);
		ListView messages = messageList(main);
		tapRow(messages, "see you at 8");
		ChatActivity chat = host.waitFor(ChatActivity.class);
		ListView rows = (ListView) chat.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("see you at 8", ChatScreens.text(ChatScreens.row(rows, 0)));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_bottom).getVisibility());
		((EditText) chat.findViewById(R.id.edit_content)).setText("ok, at the gate");
		// Sending adds the reply to the list at once: the count reaches 2 without any waiting.
		ChatScreens.tap(chat.findViewById(R.id.btn_send));
		assertEquals(2, rows.getAdapter().getCount());

		shadowOf(chat).clickMenuItem(android.R.id.home);
		host.waitFor(MainActivity.class);
		// Logging in as Bob shows the same conversation from his side, with Ann's reply as the
		// second row.
		host.logOut();
		main = host.logIn(ChatScreens.BOB, "pb", MainActivity.class);
		messages = messageList(main);
		tapRow(messages, "ok, at the gate");
		chat = host.waitFor(ChatActivity.class);
		rows = (ListView) chat.findViewById(R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("ok, at the gate", ChatScreens.text(ChatScreens.row(rows, 1)));
	}

	@Test
	public void aMessageArrivingWhileTheChatIsOpenShows() {
		screens.friends();
		EMRelay.sendText("u" + screens.bob, "u" + screens.ann, false, "see you at 8", ChatScreens.ext(10000, screens.bob, "Bob"));
		MainActivity main = host.logIn(ChatScreens.ANN, "pa", MainActivity.class);
		tapRow(messageList(main), "see you at 8");
		ChatActivity chat = host.waitFor(ChatActivity.class);
		ListView rows = (ListView) chat.findViewById(R.id.list);

		EMRelay.sendText("u" + screens.bob, "u" + screens.ann, false, "or at 9", ChatScreens.ext(10000, screens.bob, "Bob"));
		// The live message first raises the adapter count. The step then lets the list lay out the
		// new row before its last child is read.
		host.waitUntil(() -> rows.getAdapter().getCount() == 2, 5000);
		host.step();
		assertEquals("or at 9", ChatScreens.text(rows.getChildAt(rows.getChildCount() - 1)));
	}

	@Test
	public void theMemberListOpensAChatWithoutInputForANonFriend() throws Exception {
		screens.friends();
		int carl = host.backend.createUser("13800000003", "pc", "Carl");
		// Bob is a friend from friends() and Carl is not. Both accept the invitation, so both
		// appear in the outing's member panel.
		org.json.JSONObject outing = host.backend.call(screens.ann, "/activity/create", "activity_title", "Hike", "invitees", screens.bob + "," + carl);
		host.backend.call(screens.bob, "/activity/reply", "activity_id", "" + outing.getInt("activity_id"), "decision", "0");
		host.backend.call(carl, "/activity/reply", "activity_id", "" + outing.getInt("activity_id"), "decision", "0");

		InHuodongTabActivity tabs = host.logIn(ChatScreens.ANN, "pa", InHuodongTabActivity.class);
		com.bellenix.app.fragment.FragmentInHuodongDetail detail = (com.bellenix.app.fragment.FragmentInHuodongDetail) tabs.fragments.get(1);
		ChatScreens.tap(detail.getView().findViewById(R.id.person));
		ListView members = (ListView) detail.getView().findViewById(R.id.pengyoulist);
		host.run(500);

		ChatActivity chat = chatFromMemberRow(members, "Bob");
		assertEquals("与Bob的私信", chat.getTitle().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_bottom).getVisibility());
		shadowOf(chat).clickMenuItem(android.R.id.home);
		host.waitFor(InHuodongTabActivity.class);

		chat = chatFromMemberRow(members, "Carl");
		assertEquals("与Carl的私信", chat.getTitle().toString());
		// The chat with the non-friend opens with the same title pattern, but its input bar is
		// hidden.
		assertEquals(View.GONE, chat.findViewById(R.id.ll_bottom).getVisibility());
	}

	/** The member's row: "more", then the message button. */
	private ChatActivity chatFromMemberRow(ListView members, String name) {
		// The name plus "|" keeps a name from matching a longer one that starts with it. The loop
		// does not stop, so the last matching row wins.
		View row = null;
		for (int i = 0; i < members.getChildCount(); i++)
			if (OutingScreens.texts(members.getChildAt(i)).startsWith(name + "|"))
				row = members.getChildAt(i);
		// The "more" control reveals the row's message button. The 500 ms run lets it appear
		// before it is tapped.
		ChatScreens.tap(row.findViewById(R.id.more));
		host.run(500);
		ChatScreens.tap(row.findViewById(R.id.msg_text));
		return host.waitFor(ChatActivity.class);
	}
}
