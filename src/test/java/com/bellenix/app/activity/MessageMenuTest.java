/*
 * Tests of the long-press menu on chat bubbles in an outing's group chat: copy, download, open,
 * delete and forward. The @Before step leaves the group chat open on the other user's phone with
 * the text at position 0 and the file at position 1. The menu helper long-presses a bubble, waits
 * for IMContextMenu, finds the entry by its exact label with a recursive view search, taps it, and
 * waits for the chat to be on top again. The chat and list fields are what every test acts on.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;

@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest {
	private final AppHost host = new AppHost();
	/**
	 * Shares the test's host, so its setup and the test's screens work on the same app and
	 * backend.
	 */
	private final ChatScreens screens = new ChatScreens(host);
	private IMChatActivity chat;
	private ListView list;

	/** Bob sent a text and a file to the outing's group; Ann opens its chat. */
	@Before
	public void chat() throws Exception {
		screens.outingOfAnnAndBob();
		// The text is sent before the file, so they show at list positions 0 and 1.
		screens.sendFromBobsOtherPhone(screens.groupId, true,
				ChatScreens.message(EMMessage.Type.TXT, new TextMessageBody("meet at the gate")),
				ChatScreens.message(EMMessage.Type.FILE, new NormalFileMessageBody(ChatScreens.file("route.txt", "north ridge".getBytes("UTF-8")))));
		chat = screens.openGroupChat(ChatScreens.ANN);
		list = (ListView) chat.findViewById(R.id.list);
	}

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	/** Long-presses the message and taps the menu entry with that label. */
	private void menu(int position, String label) {
		// shown makes sure the row at that position is laid out; performLongClick returning true
		// means the bubble handled the long press.
		assertTrue(screens.shown(list, position).findViewById(R.id.bubble).performLongClick());
		Activity menu = host.waitFor(IMContextMenu.class);
		View item = find(menu.findViewById(android.R.id.content), label);
		ChatScreens.tap(item);
		// Waiting for the chat to be back on top keeps the next step from acting while the menu is
		// still closing.
		host.waitFor(IMChatActivity.class);
	}

	/**
	 * A depth-first search that returns the first TextView, in child order, whose whole text
	 * equals the label, or null if none does.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void copyDownloadOpenAndDelete() throws Exception {
		menu(0, "复制");
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("meet at the gate", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// the file is fetched to the phone, then opened by an app for its kind
		File file = new File(((FileMessageBody) chat.messageAdapter.getMessage(1).getBody()).getLocalUrl());
		menu(1, "下载");
		host.waitUntil(() -> file.exists() && chat.messageAdapter.getMessage(1).status == EMMessage.Status.SUCCESS, 5000);
		assertEquals("north ridge", ChatScreens.read(file));
		menu(1, "打开");
		host.step();
		// Opening sends an ACTION_VIEW intent out of the app whose data path is the downloaded
		// file.
		Intent viewer = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(file.getPath(), viewer.getData().getPath());

		// Deleting the text at position 0 leaves one row, the file, shown as its kind label
		// followed by its name.
		menu(0, "删除");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("[文件] route.txt", ChatScreens.text(ChatScreens.row(list, 0)));
	}

	@Test
	public void forwardToAFriendOpensTheirChat() throws Exception {
		// The menu helper is not used here because forwarding opens ForwardMessageActivity instead
		// of returning to the chat.
		assertTrue(screens.shown(list, 0).findViewById(R.id.bubble).performLongClick());
		ChatScreens.tap(find(host.waitFor(IMContextMenu.class).findViewById(android.R.id.content), "转发"));
		ForwardMessageActivity pick = host.waitFor(ForwardMessageActivity.class);
		ListView friends = (ListView) pick.findViewById(R.id.selectcontactlist);
		View bob = null;
		// Only rows laid out as children are searched; the last row named Bob is kept, and none
		// would leave bob null.
		for (int i = 0; i < friends.getChildCount(); i++)
			if ("Bob".equals(((TextView) friends.getChildAt(i).findViewById(R.id.pengyouname)).getText().toString()))
				bob = friends.getChildAt(i);
		((CheckBox) bob.findViewById(R.id.check)).performClick();
		ChatScreens.tap(pick.findViewById(R.id.selectok));

		IMChatActivity single = host.waitFor(IMChatActivity.class);
		// Forwarding to one friend closes the group chat and opens the single chat with that
		// friend.
		assertTrue(chat.isFinishing() || chat.isDestroyed());
		assertEquals("Bob", single.getTitle().toString());
		ListView messages = (ListView) single.findViewById(R.id.list);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("meet at the gate", ChatScreens.text(ChatScreens.row(messages, 0)));
		// The message must be sent before the screen is recreated, or the count below could be
		// checked before the send finished.
		host.waitUntil(() -> single.messageAdapter.getMessage(0).status == EMMessage.Status.SUCCESS, 5000);

		// turning the phone makes the chat again; the message is not sent twice
		IMChatActivity turned = (IMChatActivity) host.recreate();
		assertEquals(1, ((ListView) turned.findViewById(R.id.list)).getAdapter().getCount());
	}
}
