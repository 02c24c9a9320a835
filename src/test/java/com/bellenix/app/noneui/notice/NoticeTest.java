/*
 * Drives notices end to end: another user's backend call or an EMRelay message becomes a notice in
 * DataStore.tasks or in an outing's own notice list, plus a system notification, a badge view and
 * a row in the message list or the outing's drawer. The tests then open those rows and check where
 * they lead, and that read and refused states survive restarts and chat reconnects. They also
 * check that notices wait out a dropped connection, and that a login elsewhere sends the user back
 * to the login screen. The static helpers at the end look up notices and outings in DataStore,
 * count unread marks and flatten a view's texts for the assertions.
 */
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
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.activity.ChatActivity;
import com.bellenix.app.activity.HuodongDetailActivity;
import com.bellenix.app.activity.IMChatActivity;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.JoinHuodongActivity;
import com.bellenix.app.activity.LoginRegActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.activity.PengyouConfirmActivity;
import com.bellenix.app.activity.TaskDetailCommonActivity;
import com.bellenix.app.fragment.OutingScreens;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.easemob.chat.EMRelay;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	@Test
	public void outingInviteReachesTheMessageListAndTheReplyReachesTheInviter() {
		// Bob signs in through the app first, so the invite from Ann, who exists only on the
		// backend, arrives as a live notice.
		final MainActivity main = host.signIn("13800000002", "pwdB", "Bob");
		int b = DataStore.getCurrentUserId();
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		host.backend.call(a, "/activity/create", "activity_title", "Picnic", "invitees", String.valueOf(b));

		// DataStore.tasks holds the user's notices in arrival order; the invite is the only one.
		host.waitUntil(() -> DataStore.tasks.size() == 1, 10000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.xiaoxiplus).getVisibility());
		// A notification with id 16 must have been posted for the invite.
		assertNotNull(shadowOf(notifications()).getNotification(16));

		// The home item opens the side menu, whose xiaoxi entry switches the main screen to tab 2,
		// the message list.
		shadowOf(main).clickMenuItem(android.R.id.home);
		main.findViewById(R.id.xiaoxi).performClick();
		host.waitUntil(() -> main.currentTab == 2, 5000);
		ListView list = (ListView) main.messageFragment.getView().findViewById(R.id.list);
		host.step();
		// The list's texts serve as the failure message, so a miss shows everything the list held.
		assertTrue(texts(list), texts(list).contains("活动邀请 [Picnic]"));
		// Showing the message tab clears the badge that was visible before.
		assertEquals(View.GONE, main.findViewById(R.id.xiaoxiplus).getVisibility());

		shadowOf(list).performItemClick(0);
		HuodongDetailActivity detail = host.waitFor(HuodongDetailActivity.class);
		shadowOf(detail).clickMenuItem(R.id.ok);
		JoinHuodongActivity join = host.waitFor(JoinHuodongActivity.class);
		((EditText) join.findViewById(R.id.nanxing)).setText("1");
		shadowOf(join).clickMenuItem(R.id.join);
		// Waits until the join screen has left the top, meaning the reply was sent.
		host.waitUntil(() -> !(host.top() instanceof JoinHuodongActivity), 10000);

		host.logOut();
		// A's outing is under way, so A's login opens it.
		host.logIn("13800000001", "pwdA", InHuodongTabActivity.class);
		host.waitUntil(() -> DataStore.tasks.size() == 1, 10000);
		// Ann's only notice must be the reply to her invite, and it posts notification 17.
		assertTrue(DataStore.tasks.get(0) instanceof OutingInviteResponseMsg);
		assertNotNull(shadowOf(notifications()).getNotification(17));
	}

	@Test
	public void groupAndTaskNoticesFillTheOutingsDrawerAndAreMarkedReadTogether() {
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		int b = host.backend.createUser("13800000002", "pwdB", "Bob");
		String aid = host.backend.call(a, "/activity/create", "activity_title", "Picnic", "invitees", String.valueOf(b)).optString("activity_id");
		// Bob accepts before he logs in, so he is already a member and his login opens the outing
		// screen.
		host.backend.call(b, "/activity/reply", "activity_id", aid, "decision", "0", "attendee_sum", "1,0,0");
		InHuodongTabActivity tab = host.logIn("13800000002", "pwdB", InHuodongTabActivity.class);

		host.backend.call(a, "/group/create", "activity_id", aid, "group_name", "Cooks", "invited_uid", String.valueOf(b));
		host.backend.call(a, "/task/create_task", "activity_id", aid, "subject", "Buy bread", "ids", String.valueOf(b));
		// Group and task notices land in the outing's own notice list, not in DataStore.tasks.
		host.waitUntil(() -> outing(aid).getNotices().size() == 2, 10000);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.huodong_tongzhi).getVisibility());
		assertNotNull(shadowOf(notifications()).getNotification(6));
		// The group notice and the task notice each post their own notification id, 6 and 21.
		assertNotNull(shadowOf(notifications()).getNotification(21));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.huodongplus).getVisibility());

		// Opening the secondary menu and stepping once lays out the drawer whose rows unreadMarks
		// inspects.
		tab.getSlidingMenu().showSecondaryMenu();
		host.step();
		ListView drawer = (ListView) tab.findViewById(R.id.notice_list);
		assertTrue(texts(drawer), texts(drawer).contains("群组[Cooks]") && texts(drawer).contains("Buy bread"));
		assertEquals(2, unreadMarks(drawer));
		// The clear button marks both notices read at once.
		tab.findViewById(R.id.clear).performClick();
		host.step();
		assertEquals(0, unreadMarks(drawer));

		host.restart();
		tab = host.waitFor(InHuodongTabActivity.class);
		host.waitUntil(() -> outing(aid).getNotices().size() == 2, 10000);
		tab.getSlidingMenu().showSecondaryMenu();
		host.step();
		drawer = (ListView) tab.findViewById(R.id.notice_list);
		// After the restart both notices are reloaded, still read, and the outing's new-notice bar
		// stays hidden.
		assertEquals(2, drawer.getChildCount());
		assertEquals(0, unreadMarks(drawer));
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.huodong_tongzhi).getVisibility());
	}

	@Test
	public void aNoticeSentWhileLoggedOutArrivesAtTheNextLoginBesideTheEarlierOnes() {
		MainActivity main = host.signIn("13800000002", "pwdB", "Bob");
		String b = String.valueOf(DataStore.getCurrentUserId());
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		int c = host.backend.createUser("13800000003", "pwdC", "Cid");
		host.backend.call(a, "/friendship/add", "invited_uid", b);
		// The first request arrives while Bob is logged in.
		host.waitUntil(() -> DataStore.tasks.size() == 1, 10000);

		host.logOut();
		host.backend.call(c, "/friendship/add", "invited_uid", b);
		main = host.logIn("13800000002", "pwdB", MainActivity.class);
		// Cid's request, sent while Bob was logged out, must arrive at login beside Ann's.
		host.waitUntil(() -> DataStore.tasks.size() == 2, 10000);
		// Running on for 500 ms lets any duplicate delivery show up before the count is checked.
		host.run(500);
		assertEquals(2, DataStore.tasks.size());
		// Arrival order is kept: Ann's earlier request first, Cid's second.
		assertEquals(a, ((BMSShortData) DataStore.tasks.get(0)).getUid());
		assertEquals(c, ((BMSShortData) DataStore.tasks.get(1)).getUid());
		assertEquals(View.VISIBLE, main.findViewById(R.id.xiaoxiplus).getVisibility());
	}

	@Test
	public void noticesWaitWhileTheChatConnectionIsDownAndALoginElsewhereSendsTheUserToTheLoginPage() {
		host.signIn("13800000002", "pwdB", "Bob");
		String b = String.valueOf(DataStore.getCurrentUserId());
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");

		// Drops the chat connection with the code -1003 and waits until the engine reports it is
		// down.
		EMRelay.dropConnection(-1003);
		host.waitUntil(() -> !BMSShortDataEngine.isConnected(), 5000);
		host.backend.call(a, "/friendship/add", "invited_uid", b);
		host.run(1000);
		// The request made during the outage must not be delivered within a second.
		assertEquals(0, DataStore.tasks.size());
		EMRelay.restoreConnection();
		// Once the connection is restored, the waiting notice arrives.
		host.waitUntil(() -> DataStore.tasks.size() == 1, 10000);
		assertTrue(BMSShortDataEngine.isConnected());

		// A login elsewhere must take the user to the login screen and show this toast text.
		EMRelay.loginElsewhere();
		host.waitFor(LoginRegActivity.class);
		assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void invitationRepliesTellAcceptanceOrRefusalOpenTheOutingAndStayReadOnceRead() {
		final MainActivity main = host.signIn("13800000001", "pwdA", "Ann");
		int a = DataStore.getCurrentUserId();
		int b = host.backend.createUser("13800000002", "pwdB", "Bob");
		int c = host.backend.createUser("13800000003", "pwdC", "Cid");
		String aid = host.backend.call(a, "/activity/create", "activity_title", "Picnic", "invitees", b + "," + c).optString("activity_id");
		host.backend.call(b, "/activity/reply", "activity_id", aid, "decision", "0", "attendee_sum", "1,0,0");
		host.waitUntil(() -> DataStore.tasks.size() == 1, 10000);
		// Bob's reply is awaited before Cid's is sent, so their arrival order is fixed; Cid
		// replies with decision "1".
		host.backend.call(c, "/activity/reply", "activity_id", aid, "decision", "1");
		host.waitUntil(() -> DataStore.tasks.size() == 2, 10000);

		shadowOf(main).clickMenuItem(android.R.id.home);
		main.findViewById(R.id.xiaoxi).performClick();
		host.waitUntil(() -> main.currentTab == 2, 5000);
		host.step();
		ListView list = (ListView) main.messageFragment.getView().findViewById(R.id.list);
		// Rows are newest first, Cid's refusal at index 0 and Bob's acceptance at 1; endsWith lets
		// the list hold other text before them.
		assertTrue(texts(list), texts(list).endsWith("拒绝活动邀请 [Picnic]|未知用户|：|不想加入|接受活动邀请 [Picnic]|Bob|：|谢谢邀请|"));
		// A visible status view marks a row as unread.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.status).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.status).getVisibility());

		// Bob's acceptance opens the outing and is read from then on, also after a restart
		shadowOf(list).performItemClick(1);
		InHuodongTabActivity tab = host.waitFor(InHuodongTabActivity.class);
		assertEquals(Integer.parseInt(aid), tab.huodongId);
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.status).getVisibility());
		host.restart();
		host.waitFor(InHuodongTabActivity.class);
		host.waitUntil(() -> DataStore.tasks.size() == 2, 10000);
		// DataStore.tasks keeps arrival order, the reverse of the list, so the opened acceptance
		// is tasks.get(0), now status 2, and Cid's unopened refusal is tasks.get(1), status 1.
		assertEquals(1, ((BMSShortData) DataStore.tasks.get(1)).loadStatus());
		assertEquals(2, ((BMSShortData) DataStore.tasks.get(0)).loadStatus());
	}

	@Test
	public void aRefusedInvitationAndRequestStayRefusedAfterARestartAndAReconnect() {
		final MainActivity main = host.signIn("13800000002", "pwdB", "Bob");
		int b = DataStore.getCurrentUserId();
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		int c = host.backend.createUser("13800000003", "pwdC", "Cid");
		// The invite is to an outing starting 24 hours from now, and Cid's friend request arrives
		// beside it.
		OutingScreens.outing(host.backend, a, "Picnic", 24, "invitees", String.valueOf(b));
		host.backend.call(c, "/friendship/add", "invited_uid", String.valueOf(b));
		host.waitUntil(() -> DataStore.tasks.size() == 2 && OutingScreens.names(main, 2).equals("Picnic"), 10000);

		// The reject button on the invited page's first row refuses the outing; the wait ends when
		// the invite's status becomes 3.
		OutingScreens.rows(OutingScreens.list(main, 2)).get(0).findViewById(R.id.reject_huodong).performClick();
		host.waitUntil(() -> notice(InviteOutingMsg.class).loadStatus() == 3, 5000);
		shadowOf(main).clickMenuItem(android.R.id.home);
		main.findViewById(R.id.xiaoxi).performClick();
		host.waitUntil(() -> main.currentTab == 2, 5000);
		ListView list = (ListView) main.messageFragment.getView().findViewById(R.id.list);
		shadowOf(list).performItemClick(0); // the newest row: Cid's request
		// confirm_no on the request's screen refuses Cid's request.
		host.waitFor(PengyouConfirmActivity.class).findViewById(R.id.confirm_no).performClick();
		host.waitFor(MainActivity.class);

		host.restart();
		host.waitFor(MainActivity.class);
		host.waitUntil(() -> DataStore.tasks.size() == 2, 10000);
		// Both refusals must come back from storage after the restart with status 3.
		assertEquals(3, notice(InviteOutingMsg.class).loadStatus());
		assertEquals(3, notice(FriendRequestData.class).loadStatus());
		EMRelay.dropConnection(-1003);
		host.waitUntil(() -> !BMSShortDataEngine.isConnected(), 5000);
		EMRelay.restoreConnection();
		host.waitUntil(() -> BMSShortDataEngine.isConnected(), 10000);
		host.run(500);
		// Reconnecting must not reset them either.
		assertEquals(3, notice(InviteOutingMsg.class).loadStatus());
		assertEquals(3, notice(FriendRequestData.class).loadStatus());
	}

	@Test
	public void theOutingsNewNoticeBarShowsOnlyWhileANoticeIsUnread() {
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		int b = host.backend.createUser("13800000002", "pwdB", "Bob");
		String aid = host.backend.call(a, "/activity/create", "activity_title", "Picnic", "invitees", String.valueOf(b)).optString("activity_id");
		host.backend.call(b, "/activity/reply", "activity_id", aid, "decision", "0", "attendee_sum", "1,0,0");
		host.backend.call(a, "/task/create_task", "activity_id", aid, "subject", "Buy bread", "ids", String.valueOf(b));
		InHuodongTabActivity tab = host.logIn("13800000002", "pwdB", InHuodongTabActivity.class);
		host.waitUntil(() -> outing(aid).getNotices().size() == 1, 10000);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.huodong_tongzhi).getVisibility());
		// Clearing marks the only notice read before the restart.
		tab.findViewById(R.id.clear).performClick();

		host.restart();
		final InHuodongTabActivity again = host.waitFor(InHuodongTabActivity.class);
		host.waitUntil(() -> outing(aid).getNotices().size() == 1 && BMSShortDataEngine.isConnected(), 10000);
		EMRelay.dropConnection(-1003);
		host.waitUntil(() -> !BMSShortDataEngine.isConnected(), 5000);
		EMRelay.restoreConnection();
		host.waitUntil(() -> BMSShortDataEngine.isConnected(), 10000);
		host.run(500);
		// Neither the restart nor the reconnect may show the bar again for the already-read
		// notice.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.huodong_tongzhi).getVisibility());

		host.backend.call(a, "/task/create_task", "activity_id", aid, "subject", "Buy milk", "ids", String.valueOf(b));
		// A new task notice must bring the bar back.
		host.waitUntil(() -> again.findViewById(R.id.huodong_tongzhi).getVisibility() == View.VISIBLE, 10000);
	}

	@Test
	public void aTaskNoticeOpensItsTaskAndAGroupNoticeItsGroupChat() {
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		int b = host.backend.createUser("13800000002", "pwdB", "Bob");
		String aid = host.backend.call(a, "/activity/create", "activity_title", "Picnic", "invitees", String.valueOf(b)).optString("activity_id");
		host.backend.call(b, "/activity/reply", "activity_id", aid, "decision", "0", "attendee_sum", "1,0,0");
		InHuodongTabActivity tab = host.logIn("13800000002", "pwdB", InHuodongTabActivity.class);
		host.backend.call(a, "/group/create", "activity_id", aid, "group_name", "Cooks", "invited_uid", String.valueOf(b));
		host.backend.call(a, "/task/create_task", "activity_id", aid, "subject", "Buy bread", "description", "two loaves", "ids", String.valueOf(b));
		host.waitUntil(() -> outing(aid).getNotices().size() == 2, 10000);

		tab.getSlidingMenu().showSecondaryMenu();
		host.step();
		ListView drawer = (ListView) tab.findViewById(R.id.notice_list);
		// Row 1 is the task notice, made after the group; it opens the task with its subject and
		// description.
		shadowOf(drawer).performItemClick(1);
		TaskDetailCommonActivity task = host.waitFor(TaskDetailCommonActivity.class);
		assertEquals("Buy bread", ((TextView) task.findViewById(R.id.taskname)).getText().toString());
		assertEquals("two loaves", ((TextView) task.findViewById(R.id.taskdesc)).getText().toString());
		task.finish();
		host.waitFor(InHuodongTabActivity.class);

		// Row 0 is the group notice; it opens the group chat under the group's name.
		shadowOf(drawer).performItemClick(0);
		IMChatActivity chat = host.waitFor(IMChatActivity.class);
		assertEquals("Cooks", chat.getIntent().getStringExtra("groupName"));
		chat.finish();
		host.waitFor(InHuodongTabActivity.class);
		// Both rows were opened, so no unread mark remains.
		assertEquals(0, unreadMarks(drawer));
	}

	@Test
	public void privateMessagesKeepOneRowPerSenderAndTheChatClearsTheirNotification() throws Exception {
		final MainActivity main = host.signIn("13800000001", "pwdA", "Ann");
		int a = DataStore.getCurrentUserId();
		int b = host.backend.createUser("13800000002", "pwdB", "Bob");
		host.backend.call(a, "/friendship/add", "invited_uid", String.valueOf(b));
		// Bob accepts Ann's request, and that reply is Ann's first notice.
		host.backend.call(b, "/friendship/reply", "inviting_uid", String.valueOf(a), "status", "0");
		host.waitUntil(() -> DataStore.tasks.size() == 1, 10000);

		chat(b, "Bob", a, "see you at 8");
		host.waitUntil(() -> DataStore.tasks.size() == 2, 10000);
		// Sleeping 5 ms gives the second message a later time than the first.
		Thread.sleep(5);
		chat(b, "Bob", a, "or at 9");
		// The wait ends when the last notice's content is the second text; the count staying at 2
		// shows the message updated Bob's existing row instead of adding one.
		host.waitUntil(() -> "or at 9".equals(((BMSShortData) DataStore.tasks.get(DataStore.tasks.size() - 1)).getContent()), 10000);
		assertEquals(2, DataStore.tasks.size());
		// The chat notification uses id 10000, the same number as the sdType the chat helper
		// sends.
		assertNotNull(shadowOf(notifications()).getNotification(10000));

		shadowOf(main).clickMenuItem(android.R.id.home);
		main.findViewById(R.id.xiaoxi).performClick();
		host.waitUntil(() -> main.currentTab == 2, 5000);
		host.step();
		ListView list = (ListView) main.messageFragment.getView().findViewById(R.id.list);
		assertTrue(texts(list), texts(list).contains("与Bob的私信|Bob|：|or at 9|"));
		shadowOf(list).performItemClick(0);
		host.waitFor(ChatActivity.class);
		// Opening the chat must cancel that notification.
		assertTrue(shadowOf(notifications()).getNotification(10000) == null);
	}

	@Test
	public void aTaskDeletedByItsAssignerLeavesTheAssigneesOuting() {
		int a = host.backend.createUser("13800000001", "pwdA", "Ann");
		int b = host.backend.createUser("13800000002", "pwdB", "Bob");
		String aid = host.backend.call(a, "/activity/create", "activity_title", "Picnic", "invitees", String.valueOf(b)).optString("activity_id");
		host.backend.call(b, "/activity/reply", "activity_id", aid, "decision", "0", "attendee_sum", "1,0,0");
		InHuodongTabActivity tab = host.logIn("13800000002", "pwdB", InHuodongTabActivity.class);
		// The backend's task_id is kept so the task can be looked up and then deleted.
		final int task = host.backend.call(a, "/task/create_task", "activity_id", aid, "subject", "Buy bread", "ids", String.valueOf(b)).optInt("task_id");
		host.waitUntil(() -> outing(aid).getTask(task) != null, 10000);

		host.backend.call(a, "/task/delete_task", "task_id", String.valueOf(task));
		host.waitUntil(() -> outing(aid).getNotices().size() == 2, 10000);
		// The deletion removes the task from the outing and adds a second notice to the drawer.
		assertTrue(outing(aid).getTask(task) == null);
		tab.getSlidingMenu().showSecondaryMenu();
		host.step();
		// The drawer must show exactly the assignment notice followed by the deletion notice.
		assertEquals("活动任务分配|Ann:你被指派了一个提醒任务:Buy bread|活动任务删除|Ann:Buy bread 任务被删除|", texts(tab.findViewById(R.id.notice_list)));
	}

	/** A 1:1 message as the sender's app sends it. */
	static void chat(int from, String name, int to, String text) {
		// The ext map carries sdType 10000, the sender's id and name as message attributes; sender
		// and receiver are the ids prefixed with "u".
		java.util.Map<String, Object> ext = new java.util.HashMap<String, Object>();
		ext.put("sdType", 10000);
		ext.put("uid", from);
		ext.put("uname", name);
		EMRelay.sendText("u" + from, "u" + to, false, text, ext);
	}

	static BMSShortData notice(Class<?> type) {
		// Returns the first notice of the given class in arrival order, or null if there is none.
		for (Object n : DataStore.tasks)
			if (type.isInstance(n))
				return (BMSShortData) n;
		return null;
	}

	static Outting outing(String aid) {
		// The backend returns outing ids as strings; DataStore keys them by int.
		return (Outting) DataStore.activities.get(Integer.parseInt(aid));
	}

	static int unreadMarks(ListView list) {
		int n = 0;
		// Only views the list has laid out are counted, so callers step the host before counting.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.readstatus).getVisibility() == View.VISIBLE)
				n++;
		return n;
	}

	private static NotificationManager notifications() {
		// Robolectric's application provides the manager whose posted notifications the shadow
		// reads.
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Visibility is checked only on each TextView itself, so a visible TextView under a GONE
		// parent is still included, and an empty text still adds a "|".
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
