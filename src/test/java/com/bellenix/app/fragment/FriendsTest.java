/*
 * Robolectric tests that drive the friends features end to end against the backend reached through
 * host.backend: the friend list and a friend's card, adding friends from the phone book, accepting
 * or declining requests from the message list, deleting a friend, taking back an accept that
 * fails, and pull-to-refresh. Each test seeds users and friendships with backend calls before or
 * after logging in, acts on views through clicks and Robolectric shadows, then polls UI or backend
 * state with host.waitUntil. Rows are matched as text: texts flattens the visible TextViews of a
 * view tree into one '|'-joined string. The host is shut down and its backend stopped after every
 * test.
 */
package com.bellenix.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.activity.AddPengyouActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.activity.ChatActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.activity.PengyouConfirmActivity;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.notice.FriendAddHandler;
import com.bellenix.app.util.Sidebar;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own AppHost and
	 * backend.
	 */
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	/** Makes a and b friends on the backend. */
	private void befriend(int a, int b) {
		// The invitation from a comes first; the reply from b on the next line answers it with
		// status "0", which is what makes the two friends.
		host.backend.call(a, "/friendship/add", "invited_uid", String.valueOf(b));
		host.backend.call(b, "/friendship/reply", "inviting_uid", String.valueOf(a), "status", "0");
	}

	/** A picture another user's phone put in the object store; returns its URL. */
	private static String upload(String name, int width, int height) {
		try {
			// Writes a blank RGB PNG of the given size to a temp file and stores it under name.
			// The odd size lets a test tell this picture apart from a placeholder by its width.
			java.io.File f = java.io.File.createTempFile("pic", ".png");
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
			return MyApplication.getBugleClient().putObject(name, f);
		} catch (java.io.IOException e) {
			// Turns the checked IOException into a test failure, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** Opens the friends tab from the left menu. */
	private FragmentPengyou friendsTab(final MainActivity main) {
		// The home item opens the left menu, and the friends entry there switches tabs. The wait
		// is for tab index 1, and step lets pending UI work finish before the fragment is handed
		// back.
		shadowOf(main).clickMenuItem(android.R.id.home);
		main.findViewById(R.id.pengyou).performClick();
		host.waitUntil(() -> main.currentTab == 1, 5000);
		host.step();
		return (FragmentPengyou) main.friendsFragment;
	}

	/**
	 * Ann's profile is set before Bob logs in, and her description is changed after he logs in.
	 * The list first shows the value loaded at login ("likes hiking"). Only after the card fetches
	 * her details does her row show "likes rowing".
	 */
	@Test
	public void friendListShowsTheHelpdeskAndFriendsAndTheCardOfAFriend() {
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		int b = host.backend.createUser("13800000002", "pwdB", "Bob");
		host.backend.call(a, "/account/update_profile", "description", "likes hiking", "img_url", upload("user_" + a + "_1_profilehead.jpg", 37, 23));
		befriend(a, b);
		final MainActivity main = host.logIn("13800000002", "pwdB", MainActivity.class);
		host.backend.call(a, "/account/update_profile", "description", "likes rowing");
		FragmentPengyou f = friendsTab(main);
		final ListView list = (ListView) f.getView().findViewById(R.id.pengyoulist);
		// The helpdesk row (name and greeting) comes right before Ann's row, which shows her name
		// and the description loaded at login.
		assertTrue(texts(list), texts(list).contains("示例客服|期待你的任何疑问和建议|Ann|likes hiking|"));
		// List child 2 is Ann's row, the same position that is clicked below to open her card.
		final ImageView avatar = (ImageView) list.getChildAt(2).findViewById(R.id.pengyouhead);
		// Ann's own picture, not the placeholder
		host.waitUntil(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 37, 5000);

		// the card, then its details from the backend
		shadowOf(list).performItemClick(2);
		final View card = f.getView().findViewById(R.id.profile_detail);
		host.waitUntil(() -> card.getVisibility() == View.VISIBLE, 5000);
		// The card's visible texts begin with name, description and phone number.
		assertTrue(texts(card), texts(card).startsWith("Ann|likes hiking|13800000001|"));
		host.waitUntil(() -> texts(list).contains("Ann|likes rowing|"), 5000);

		card.findViewById(R.id.phone_text).performClick();
		host.step();
		// host.outside holds the intents sent out of the app. The last one is the dialer intent
		// for Ann's number.
		Intent dial = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getData().toString());

		card.findViewById(R.id.msg_text).performClick();
		ChatActivity chat = host.waitFor(ChatActivity.class);
		// The chat is keyed by "u" plus the user id, for example "u" + a.
		assertEquals("u" + a, chat.getIntent().getStringExtra("emfrom"));
		chat.finish();
		host.waitFor(MainActivity.class);
		// Back closes the card and brings the list back; the wait checks both.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.waitUntil(() -> list.getVisibility() == View.VISIBLE && card.getVisibility() != View.VISIBLE, 5000);

		// the helpdesk row: a chat with the helpdesk account
		shadowOf(list).performItemClick(1);
		chat = host.waitFor(ChatActivity.class);
		((EditText) chat.findViewById(R.id.edit_content)).setText("hello");
		chat.findViewById(R.id.btn_send).performClick();
		final ListView messages = (ListView) chat.findViewById(R.id.list);
		// Polls the chat library's "helpdesk" conversation until its last message reports SUCCESS.
		// step then lets the message list redraw.
		host.waitUntil(() -> EMChatManager.getInstance().getConversation("helpdesk").getLastMessage().status == EMMessage.Status.SUCCESS, 5000);
		host.step();
		assertTrue(texts(messages), texts(messages).contains("hello"));
		// Once the message is sent, the status indicator on the newest row is hidden.
		assertEquals(View.GONE, messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.msg_status).getVisibility());
	}

	/**
	 * The phone book mixes spaced and dashed numbers, Bob's own number, a landline and twenty Zed
	 * entries. The expected list is sorted by name: Ann at 0, Cid at 1, Dan at 2, Eve at 3 and the
	 * first Zed at 4. Bob and Office are left out, and numbers are shown with separators removed,
	 * so "138 0000 0001" becomes 13800000001.
	 */
	@Test
	public void addFriendsFromThePhoneBook() {
		int ann = host.backend.createUser("13800000001", "pwdA", "Ann");
		int dan = host.backend.createUser("13800000004", "pwdD", "Dan");
		int eve = host.backend.createUser("13800000005", "pwdE", "Eve");
		int bob = host.backend.createUser("13800000002", "pwdB", "Bob");
		befriend(dan, bob);
		host.phoneBook.add("Ann", "138 0000 0001", "Ann");
		host.phoneBook.add("Bob (me)", "13800000002", "Bob");
		host.phoneBook.add("Cid", "139-0000-0003", "Cid");
		host.phoneBook.add("Dan", "13800000004", "Dan");
		host.phoneBook.add("Eve", "13800000005", "Eve");
		host.phoneBook.add("Office", "010 6666 7777", "Office");
		// Adds twenty entries numbered 13700000010 to 13700000029, enough to make the list scroll.
		for (int i = 10; i < 30; i++)
			host.phoneBook.add("Zed " + i, "137000000" + i, "Zed");
		final MainActivity main = host.logIn("13800000002", "pwdB", MainActivity.class);
		// Eve and Bob become friends after Bob's phone loaded its friends
		befriend(eve, bob);

		friendsTab(main);
		shadowOf(main).clickMenuItem(R.id.add);
		final AddPengyouActivity add = host.waitFor(AddPengyouActivity.class);
		final ListView contacts = (ListView) add.findViewById(R.id.systemcontacts);
		host.step();
		// Dan was a friend before login and shows the added label. Eve became a friend only after
		// login, so she still shows the add button.
		assertTrue(texts(contacts), texts(contacts).startsWith("Ann|13800000001|添 加|Cid|13900000003|添 加|Dan|13800000004|已添加|Eve|13800000005|添 加|"));

		// the A-Z sidebar: a touch on its last letter shows that letter and scrolls to its first contact
		Sidebar sidebar = (Sidebar) add.findViewById(R.id.sidebar);
		// A touch at the sidebar's bottom pixel (y = height - 1) hits its last letter.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() - 1, 0));
		host.step();
		assertEquals("Z", ((TextView) add.findViewById(R.id.floating_header)).getText().toString());
		// Position 4 is the first Zed, since Ann, Cid, Dan and Eve fill positions 0 to 3.
		assertEquals(4, contacts.getFirstVisiblePosition());
		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, sidebar.getHeight() - 1, 0));
		host.step();

		// search by name
		SearchView search = (SearchView) add.findViewById(R.id.search);
		search.setQuery("an", false);
		// "an" matches "Ann" and "Dan" regardless of case, and nothing else.
		host.waitUntil(() -> texts(contacts).equals("Ann|13800000001|添 加|Dan|13800000004|已添加|"), 3000);
		search.setQuery("", false);
		host.waitUntil(() -> texts(contacts).startsWith("Ann|"), 3000);

		// Ann is a user: her card, then a friend request
		rowButton(contacts, 0).performClick();
		host.waitUntil(() -> add.findViewById(R.id.btn_ok_ap) != null, 5000);
		assertEquals("Ann", ((TextView) add.findViewById(R.id.name_ap)).getText().toString());
		assertEquals("13800000001", ((TextView) add.findViewById(R.id.mobile_ap)).getText().toString());
		((EditText) add.findViewById(R.id.edit_auth_ap)).setText("hi, it's Bob");
		add.findViewById(R.id.btn_ok_ap).performClick();
		// The contact list is looked up again after the card closes rather than reusing the
		// earlier reference. Ann's row now shows the requested label.
		host.waitUntil(() -> add.findViewById(R.id.systemcontacts) != null
				&& texts(add.findViewById(R.id.systemcontacts)).startsWith("Ann|13800000001|已请求|"), 5000);
		// Ann's reply succeeds with ret 0, which proves the request reached the backend.
		assertEquals(0, host.backend.call(ann, "/friendship/reply", "inviting_uid", String.valueOf(bob), "status", "1").optInt("ret", -1));

		// Eve is a friend already
		rowButton((ListView) add.findViewById(R.id.systemcontacts), 3).performClick();
		host.waitUntil(() -> add.findViewById(R.id.btn_ok_ap) != null, 5000);
		add.findViewById(R.id.btn_ok_ap).performClick();
		host.waitUntil(() -> add.findViewById(R.id.systemcontacts) != null
				&& texts(add.findViewById(R.id.systemcontacts)).contains("Eve|13800000005|已添加|"), 5000);
		assertEquals("已经是好友", ShadowToast.getTextOfLatestToast());

		// Cid has no account: he gets an SMS invite
		rowButton((ListView) add.findViewById(R.id.systemcontacts), 1).performClick();
		host.waitUntil(() -> "已发送好友申请".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/**
	 * Bob signs in first, then Ann (with a note) and Cid send him requests. The wait for two
	 * entries in DataStore.tasks is the sign that both notices arrived, and the friends badge on
	 * the main screen shows.
	 */
	@Test
	public void aFriendRequestIsAcceptedOrDeclinedFromTheMessageList() {
		final MainActivity main = host.signIn("13800000002", "pwdB", "Bob");
		int b = DataStore.getCurrentUserId();
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		int c = host.backend.createUser("13800000003", "pwdC", "Cid");
		host.backend.call(a, "/friendship/add", "invited_uid", String.valueOf(b), "notify_content", "Ann here");
		host.backend.call(c, "/friendship/add", "invited_uid", String.valueOf(b));
		host.waitUntil(() -> DataStore.tasks.size() == 2, 10000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.pengyouplus).getVisibility());

		shadowOf(main).clickMenuItem(android.R.id.home);
		main.findViewById(R.id.xiaoxi).performClick();
		host.waitUntil(() -> main.currentTab == 2, 5000);
		host.step();
		final ListView list = (ListView) main.messageFragment.getView().findViewById(R.id.list);

		// Ann's request (the older one, below Cid's): accepted
		shadowOf(list).performItemClick(1);
		PengyouConfirmActivity confirm = host.waitFor(PengyouConfirmActivity.class);
		assertEquals("Ann", ((TextView) confirm.findViewById(R.id.confirmname)).getText().toString());
		assertEquals("Ann here", ((TextView) confirm.findViewById(R.id.auth_pc)).getText().toString());
		confirm.findViewById(R.id.confirm_yes).performClick();
		host.waitFor(MainActivity.class);
		// Accepting gives Ann exactly one friend on the backend, and Bob's friend list then shows
		// her.
		host.waitUntil(() -> host.backend.call(a, "/friendship/list").optInt("quantity") == 1, 5000);
		FragmentPengyou friends = friendsTab(main);
		assertTrue(texts(friends.getView()), texts(friends.getView()).contains("Ann|"));

		// Cid's request: declined
		shadowOf(main).clickMenuItem(android.R.id.home);
		main.findViewById(R.id.xiaoxi).performClick();
		host.waitUntil(() -> main.currentTab == 2, 5000);
		shadowOf(list).performItemClick(0);
		confirm = host.waitFor(PengyouConfirmActivity.class);
		confirm.findViewById(R.id.confirm_no).performClick();
		host.waitFor(MainActivity.class);
		host.step();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.icon_refuse).getVisibility());
		// After the decline reaches the backend, another reply to Cid's invitation is refused with
		// ret 1002, and Cid still has no friends.
		host.waitUntil(() -> host.backend.call(b, "/friendship/reply", "inviting_uid", String.valueOf(c), "status", "0").optInt("ret") == 1002, 5000);
		assertEquals(0, host.backend.call(c, "/friendship/list").optInt("quantity"));

		// Ann learns of it at her next login (notice 2) and has Bob as a friend
		host.logOut();
		final MainActivity annMain = host.logIn("13800000001", "pwdA", MainActivity.class);
		host.waitUntil(() -> DataStore.tasks.size() == 1, 10000);
		assertTrue(DataStore.tasks.get(0) instanceof FriendAddHandler);
		assertEquals(0, ((FriendAddHandler) DataStore.tasks.get(0)).getResponseCode());
		friends = friendsTab(annMain);
		assertTrue(texts(friends.getView()), texts(friends.getView()).contains("Bob|"));
	}

	@Test
	public void aFriendIsDeletedFromTheCardWithASecondTap() {
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		int b = host.backend.createUser("13800000002", "pwdB", "Bob");
		befriend(a, b);
		final MainActivity main = host.logIn("13800000002", "pwdB", MainActivity.class);
		FragmentPengyou f = friendsTab(main);
		final ListView list = (ListView) f.getView().findViewById(R.id.pengyoulist);
		shadowOf(list).performItemClick(2);
		final View card = f.getView().findViewById(R.id.profile_detail);
		host.waitUntil(() -> card.getVisibility() == View.VISIBLE, 5000);

		TextView delete = (TextView) card.findViewById(R.id.delete_text);
		// The first tap only changes the label to ask for a second tap; the backend still lists
		// one friend.
		delete.performClick();
		assertEquals("再次点击确认", delete.getText().toString());
		assertEquals(1, host.backend.call(b, "/friendship/list").optInt("quantity"));
		delete.performClick();
		// The second tap removes the friendship on both sides, and the list comes back without
		// Ann.
		host.waitUntil(() -> host.backend.call(b, "/friendship/list").optInt("quantity") == 0, 5000);
		assertEquals(0, host.backend.call(a, "/friendship/list").optInt("quantity"));
		host.waitUntil(() -> list.getVisibility() == View.VISIBLE, 5000);
		host.step();
		assertTrue(texts(list), !texts(list).contains("Ann"));
	}

	@Test
	public void anAcceptThatCannotReachTheServerIsTakenBack() {
		final MainActivity main = host.signIn("13800000002", "pwdB", "Bob");
		int b = DataStore.getCurrentUserId();
		final int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		host.backend.call(a, "/friendship/add", "invited_uid", String.valueOf(b));
		host.waitUntil(() -> DataStore.tasks.size() == 1, 10000);
		shadowOf(main).clickMenuItem(android.R.id.home);
		main.findViewById(R.id.xiaoxi).performClick();
		host.waitUntil(() -> main.currentTab == 2, 5000);
		host.step();
		shadowOf((ListView) main.messageFragment.getView().findViewById(R.id.list)).performItemClick(0);
		PengyouConfirmActivity confirm = host.waitFor(PengyouConfirmActivity.class);

		// Stopping the backend makes the accept fail. The app shows a failure toast, Ann's person
		// is not marked logged in, and she is not added to the friends list.
		host.backend.stop();
		confirm.findViewById(R.id.confirm_yes).performClick();
		host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("确认失败"), 10000);
		assertTrue(!DataStore.getPerson(a).isLoggedIn());
		FragmentPengyou friends = friendsTab(main);
		assertTrue(texts(friends.getView()), !texts(friends.getView()).contains("Ann"));
	}

	@Test
	public void pullToRefreshBringsFriendsMadeMeanwhile() {
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		int b = host.backend.createUser("13800000002", "pwdB", "Bob");
		final MainActivity main = host.logIn("13800000002", "pwdB", MainActivity.class);
		FragmentPengyou f = friendsTab(main);
		final ListView list = (ListView) f.getView().findViewById(R.id.pengyoulist);
		// notify_req "false" on both calls keeps the friendship from being pushed to Bob, so Ann
		// appears only after a pull-to-refresh.
		host.backend.call(a, "/friendship/add", "invited_uid", String.valueOf(b), "notify_req", "false");
		host.backend.call(b, "/friendship/reply", "inviting_uid", String.valueOf(a), "status", "0", "notify_req", "false");
		assertTrue(!texts(list).contains("Ann"));
		host.pullToRefresh(list);
		// Ann's row ends in "||" because her description TextView is visible with empty text.
		host.waitUntil(() -> texts(list).endsWith("示例客服|期待你的任何疑问和建议|Ann||"), 5000);
	}

	/**
	 * getChildAt counts only views on screen, so the adapter position is offset by the first
	 * visible position. For example, with position 4 at the top, row 5 is child 1.
	 */
	static View rowButton(ListView list, int row) {
		return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.addpengyou);
	}

	/**
	 * Depth-first, in child order. Each TextView whose own visibility is VISIBLE adds its text and
	 * a '|'; buttons count, being TextViews. A parent's visibility is not checked, so text inside
	 * a hidden group still appears. Empty text adds just "|".
	 */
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
