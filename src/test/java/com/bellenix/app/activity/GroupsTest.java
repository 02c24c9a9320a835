/*
 * Robolectric tests that drive the app's outing group-chat screens against the in-process backend
 * held by AppHost. Each test first calls outing(), which sets ann, bob and aid. group() and say()
 * read aid, and they share groupIds, which maps each chat id to its numeric group id so that say()
 * can put that id into the message's ext map. Messages go out through EMRelay. Assertions read the
 * screens through rows, texts and grid, which flatten visible text into "|"-joined strings. stop()
 * shuts the host and then its backend after every test.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.fragment.OutingScreens;
import com.easemob.chat.EMRelay;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	private final AppHost host = new AppHost();
	int ann, bob;
	String aid;
	/**
	 * Maps a group's chat id (im_group_name) to the backend's numeric group id; outing() and
	 * group() fill it, so say() finds an id only for groups made through them and otherwise puts
	 * null into the ext map.
	 */
	private final java.util.Map<String, Integer> groupIds = new java.util.HashMap<String, Integer>();

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	/** Ann's outing with Bob as a member; returns its default group's chat id. */
	private String outing() {
		ann = host.backend.createUser("13800000001", "pwdA", "Ann");
		bob = host.backend.createUser("13800000002", "pwdB", "Bob");
		JSONObject o = host.backend.call(ann, "/activity/create", "activity_title", "Picnic", "invitees", String.valueOf(bob));
		aid = o.optString("activity_id");
		// Bob's reply with decision 0 and counts 1,0,0 is the step that makes him a member of the
		// outing; it needs aid, which is read from the create answer just above.
		host.backend.call(bob, "/activity/reply", "activity_id", aid, "decision", "0", "attendee_sum", "1,0,0");
		// The default group is registered under its chat id with def_group_id, so say() can also
		// address the all-members group.
		groupIds.put(o.optString("im_group_name"), o.optInt("def_group_id"));
		return o.optString("im_group_name");
	}

	/**
	 * Creates a group in the current outing (aid must already be set) and returns its chat id;
	 * members {5, 7} become the invited_uid "5,7", and no members give "".
	 */
	private String group(int owner, String name, int... members) {
		StringBuilder ids = new StringBuilder();
		for (int m : members)
			ids.append(ids.length() > 0 ? "," : "").append(m);
		JSONObject g = host.backend.call(owner, "/group/create", "activity_id", aid, "group_name", name, "invited_uid", ids.toString(),
				"notify_req", "false");
		groupIds.put(g.optString("im_group_name"), g.optInt("group_id"));
		return g.optString("im_group_name");
	}

	/** A group message as the sender's app sends it. */
	private void say(int uid, String name, String group, String text) {
		// The message carries the numeric group id, the outing id as an int and its title in ext,
		// which is how the receiving app learns which group and outing it belongs to.
		java.util.Map<String, Object> ext = ChatScreens.ext(10001, uid, name);
		ext.put("bmsgroupid", groupIds.get(group));
		ext.put("chattype", 2);
		ext.put("aid", Integer.parseInt(aid));
		ext.put("atitle", "Picnic");
		EMRelay.sendText("u" + uid, group, true, text, ext);
	}

	@Test
	public void aGroupMessageMarksItsOutingOnTheOpenMainScreen() {
		String all = outing();
		host.logIn("13800000002", "pwdB", InHuodongTabActivity.class);
		// A back key press on the outing tab is what brings Bob to MainActivity, the screen whose
		// outing list is checked here.
		host.top().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		final MainActivity main = host.waitFor(MainActivity.class);
		OutingScreens.showPage(main, 1);
		host.waitUntil(() -> OutingScreens.names(main, 1).equals("Picnic"), 5000);
		final View row = OutingScreens.rows(OutingScreens.list(main, 1)).get(0);
		// Before any message arrives, the row's update marker is INVISIBLE, so the later wait can
		// only pass because of the message.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.huodong_im_updated).getVisibility());

		say(ann, "Ann", all, "hello all");
		host.waitUntil(() -> OutingScreens.rows(OutingScreens.list(main, 1)).get(0)
				.findViewById(R.id.huodong_im_updated).getVisibility() == View.VISIBLE, 5000);
	}

	@Test
	public void theOutingsGroupListShowsTheAllMembersGroupThenTheGroupsNewestFirst() throws Exception {
		String all = outing();
		String cooks = group(ann, "Cooks", bob);
		String drivers = group(ann, "Drivers", bob);
		say(ann, "Ann", cooks, "soup?");
		// The pause gives the Drivers message a later time than the Cooks one, so the newest-first
		// order below is Drivers then Cooks and not a tie.
		Thread.sleep(5);
		say(ann, "Ann", drivers, "cars?");
		say(ann, "Ann", all, "hello all");
		InHuodongTabActivity tab = host.logIn("13800000002", "pwdB", InHuodongTabActivity.class);
		final ListView list = (ListView) tab.findViewById(R.id.list);
		host.waitUntil(() -> texts(list).contains("Cooks"), 5000);
		// The all-members group has its own header view instead of a list row; the regex strips
		// the trailing "hh:mm|" so the check does not depend on the clock.
		assertEquals("全体成员群聊|1|Ann: hello all|", texts(tab.findViewById(R.id.defaut_group)).replaceAll("\\d\\d:\\d\\d\\|$", ""));
		// Each group row contributes "name|last message|", and the newer Drivers message puts
		// Drivers first.
		assertEquals("Drivers|Ann: cars?|Cooks|Ann: soup?|", rows(list));
		// a message while the list shows brings its group to the top
		say(ann, "Ann", cooks, "soup at 1?");
		// Only Cooks gets a new message, so it moves above Drivers while the list stays on screen.
		host.waitUntil(() -> rows(list).equals("Cooks|Ann: soup at 1?|Drivers|Ann: cars?|"), 5000);

		// a long press on Drivers: its conversation is deleted
		assertTrue(list.showContextMenuForChild(list.getChildAt(2)));
		host.step();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除会话|", texts(menu.getListView()));
		shadowOf(menu.getListView()).performItemClick(0);
		host.step();
		assertEquals("Cooks|Ann: soup at 1?|", rows(list));

		// a group made meanwhile comes with pull-to-refresh
		group(ann, "Hikers", bob);
		// group() sends notify_req false, so this check relies on the refresh pulling the new
		// group from the backend.
		host.pullToRefresh(list);
		host.waitUntil(() -> rows(list).contains("Hikers"), 5000);
	}

	@Test
	public void anAdminCreatesAGroupWhichItsMembersSee() {
		outing();
		int cid = host.backend.createUser("13800000003", "pwdC", "Cid");
		// Cid is invited and accepts, so the outing has three people and the create dialog can
		// offer two others besides the owner.
		host.backend.call(ann, "/activity/invite", "activity_id", aid, "invitees", String.valueOf(cid));
		host.backend.call(cid, "/activity/reply", "activity_id", aid, "decision", "0", "attendee_sum", "1,0,0");
		InHuodongTabActivity tab = host.logIn("13800000001", "pwdA", InHuodongTabActivity.class);
		final ListView list = (ListView) tab.findViewById(R.id.list);
		tab.getSupportActionBar().getTabAt(0).select();
		host.step();

		shadowOf(tab).clickMenuItem(R.id.add);
		host.step();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// without a name the dialog stays open and nothing is created
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(300);
		assertTrue(dialog.isShowing());
		assertEquals("请输入组名", ((EditText) dialog.findViewById(R.id.edit_group_name)).getHint().toString());
		// Only the default group exists yet, which proves that the click without a name created
		// nothing.
		assertEquals(1, host.backend.call(ann, "/group/list", "activity_id", aid).optJSONArray("group_list").length());
		((EditText) dialog.findViewById(R.id.edit_group_name)).setText("Kitchen");
		((EditText) dialog.findViewById(R.id.edit_group_introduction)).setText("who cooks");
		ListView members = (ListView) dialog.findViewById(R.id.selectpengyoulist_gc);
		assertEquals("我||Bob||Cid||", texts(members));
		((CheckBox) members.getChildAt(1).findViewById(R.id.check)).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> "创建群组成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		host.step();
		assertEquals("Kitchen||", rows(list));

		// Index 1 is used because index 0 is the default group, the only entry counted before.
		JSONObject kitchen = host.backend.call(ann, "/group/list", "activity_id", aid).optJSONArray("group_list").optJSONObject(1);
		assertEquals("Kitchen", kitchen.optString("group_name"));
		JSONObject detail = host.backend.call(ann, "/group/detail", "group_id", kitchen.optString("group_id"));
		assertEquals("who cooks", detail.optString("group_desc"));
		// The owner comes first, then the one checked member; Cid, left unchecked, is not in the
		// list.
		assertEquals("[" + ann + "," + bob + "]", detail.optJSONArray("member_list").toString());

		host.logOut();
		tab = host.logIn("13800000002", "pwdB", InHuodongTabActivity.class);
		final ListView bobs = (ListView) tab.findViewById(R.id.list);
		// The new group also reaches another member's list after a fresh login.
		host.waitUntil(() -> rows(bobs).equals("Kitchen||"), 5000);
	}

	/** Opens a group's details from the outing's group list, as from its chat screen. */
	private IMGroupDetailsActivity details(InHuodongTabActivity tab, String name) {
		tab.getSupportActionBar().getTabAt(0).select();
		host.step();
		ListView list = (ListView) tab.findViewById(R.id.list);
		// A null name opens the all-members group through its header view; any other name is
		// matched against the list's rows.
		if (name == null) {
			tab.findViewById(R.id.defaut_group).performClick();
		} else {
			// A row is matched on name + "|", so "Cook" would not pick a "Cooks|..." row; every
			// matching row gets a click.
			for (int i = 0; i < list.getChildCount(); i++)
				if (texts(list.getChildAt(i)).contains(name + "|"))
					shadowOf(list).performItemClick(i);
		}
		IMChatActivity chat = host.waitFor(IMChatActivity.class);
		// The details screen is reached only through the chat screen's menu, as a user would reach
		// it.
		shadowOf(chat).clickMenuItem(R.id.group_details);
		return host.waitFor(IMGroupDetailsActivity.class);
	}

	/** The names in the member grid. */
	static String grid(IMGroupDetailsActivity d) {
		ViewGroup g = (ViewGroup) d.findViewById(R.id.gridview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) {
			TextView name = (TextView) g.getChildAt(i).findViewById(R.id.membername);
			// A cell counts only when both the cell and its name view are VISIBLE, so the add and
			// remove cells and hidden cells do not show up in the result.
			if (g.getChildAt(i).getVisibility() == View.VISIBLE && name.getVisibility() == View.VISIBLE)
				sb.append(name.getText()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void theOwnerAddsAndRemovesMembersAndDissolvesTheGroupButNotTheDefaultOne() {
		outing();
		int cid = host.backend.createUser("13800000003", "pwdC", "Cid");
		host.backend.call(ann, "/activity/invite", "activity_id", aid, "invitees", String.valueOf(cid));
		host.backend.call(cid, "/activity/reply", "activity_id", aid, "decision", "0", "attendee_sum", "1,0,0");
		group(ann, "Cooks", bob);
		InHuodongTabActivity tab = host.logIn("13800000001", "pwdA", InHuodongTabActivity.class);

		IMGroupDetailsActivity d = details(tab, null);
		assertEquals("我|Bob|Cid|", grid(d));
		// The default group shows neither the leave nor the dissolve button, even to the owner.
		assertEquals(View.GONE, d.findViewById(R.id.btn_exit_grp).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btn_exitdel_grp).getVisibility());
		d.finish();
		host.step();
		// Closes the chat screen that details() opened, so the next details() call starts again
		// from the tab.
		host.top().finish();
		host.waitFor(InHuodongTabActivity.class);

		final IMGroupDetailsActivity cooks = details(tab, "Cooks");
		final String gid = cooks.bmsGroup.getObjId() + "";
		assertEquals("我|Bob|", grid(cooks));
		assertEquals(View.GONE, cooks.findViewById(R.id.btn_exit_grp).getVisibility());
		// The owner cannot block the messages of a group he owns; the switch is disabled.
		assertTrue(!cooks.findViewById(R.id.rl_switch_block_groupmsg).isEnabled());

		// add Cid
		ViewGroup cells = (ViewGroup) cooks.findViewById(R.id.gridview);
		// With two members shown, cell 2 is the add cell.
		cells.getChildAt(2).findViewById(R.id.memberhead).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		ListView others = (ListView) add.findViewById(R.id.selectpengyoulist_gc);
		// The step lets the dialog's list fill; it offers only outing members not yet in the
		// group, here Cid alone.
		host.step();
		assertEquals("Cid||", texts(others));
		((CheckBox) others.getChildAt(0).findViewById(R.id.check)).performClick();
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		host.step();
		assertEquals("我|Bob|Cid|", grid(cooks));
		assertEquals("[" + ann + "," + bob + "," + cid + "]", members(gid));

		// remove Bob: the remove cell, then Bob's cell, then confirm
		cells.getChildAt(4).findViewById(R.id.memberhead).performClick();
		host.step();
		cells.getChildAt(1).findViewById(R.id.memberhead).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> "剔除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		host.step();
		assertEquals("我|Cid|", grid(cooks));
		assertEquals("[" + ann + "," + cid + "]", members(gid));

		// dissolve
		cooks.findViewById(R.id.btn_exitdel_grp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> "解散群组成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		host.waitFor(InHuodongTabActivity.class);
		// Once dissolved, the backend answers the group's detail with ret 1002 instead of a group.
		assertEquals(1002, host.backend.call(ann, "/group/detail", "group_id", gid).optInt("ret"));
		final ListView list = (ListView) tab.findViewById(R.id.list);
		host.waitUntil(() -> !rows(list).contains("Cooks"), 5000);
	}

	@Test
	public void aMemberBlocksAndClearsTheGroupsMessagesAndLeavesIt() {
		outing();
		String cooks = group(ann, "Cooks", bob);
		say(ann, "Ann", cooks, "soup?");
		InHuodongTabActivity tab = host.logIn("13800000002", "pwdB", InHuodongTabActivity.class);
		final ListView list = (ListView) tab.findViewById(R.id.list);

		IMGroupDetailsActivity d = details(tab, "Cooks");
		assertTrue(texts(IMChatActivity.instance.findViewById(R.id.list)).contains("soup?"));
		assertEquals("Ann|我|", grid(d));
		ViewGroup cells = (ViewGroup) d.findViewById(R.id.gridview);
		// For a plain member, cells 2 and 3, which follow the two members, stay INVISIBLE, so he
		// cannot add or remove anyone.
		assertEquals(View.INVISIBLE, cells.getChildAt(2).getVisibility());
		assertEquals(View.INVISIBLE, cells.getChildAt(3).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_exit_grp).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btn_exitdel_grp).getVisibility());

		// block, and the block stays when the details are opened again; what is written meanwhile
		// does not come after the unblock
		d.findViewById(R.id.rl_switch_block_groupmsg).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_switch_block_groupmsg).getVisibility());
		d.finish();
		host.waitFor(IMChatActivity.class);
		shadowOf(host.top()).clickMenuItem(R.id.group_details);
		d = host.waitFor(IMGroupDetailsActivity.class);
		// The block state survives closing and reopening the details screen.
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_switch_block_groupmsg).getVisibility());
		say(ann, "Ann", cooks, "while blocked");
		d.findViewById(R.id.rl_switch_block_groupmsg).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_switch_unblock_groupmsg).getVisibility());
		// One message in the conversation means the one sent while blocked never arrived, even
		// after unblocking.
		assertEquals(1, com.easemob.chat.EMChatManager.getInstance().getConversation(cooks).getAllMessages().size());

		// clear the history: the chat screen shows no message after it
		d.findViewById(R.id.clear_all_history).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.finish();
		IMChatActivity chat = host.waitFor(IMChatActivity.class);
		host.step();
		// The list text is passed as the failure message, so a failing run shows what the chat
		// still lists.
		assertTrue(texts(chat.findViewById(R.id.list)), !texts(chat.findViewById(R.id.list)).contains("soup?"));

		// leave
		shadowOf(chat).clickMenuItem(R.id.group_details);
		d = host.waitFor(IMGroupDetailsActivity.class);
		final String gid = d.bmsGroup.getObjId() + "";
		d.findViewById(R.id.btn_exit_grp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> "退出群组成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		host.waitFor(InHuodongTabActivity.class);
		// After Bob leaves, the backend lists only the owner.
		assertEquals("[" + ann + "]", members(gid));
		host.waitUntil(() -> !rows(list).contains("Cooks"), 5000);
	}

	@Test
	public void groupNoticesReachTheMembersAndUpdateTheirGroupList() {
		outing();
		InHuodongTabActivity tab = host.logIn("13800000002", "pwdB", InHuodongTabActivity.class);
		tab.getSupportActionBar().getTabAt(0).select();
		final ListView list = (ListView) tab.findViewById(R.id.list);
		// The cached outing from DataStore, whose notice list is counted below.
		final com.bellenix.app.noneui.huodong.Outting o = (com.bellenix.app.noneui.huodong.Outting) com.bellenix.app.noneui.cache.DataStore.activities.get(Integer.parseInt(aid));

		// 6: added to a group
		JSONObject g = host.backend.call(ann, "/group/create", "activity_id", aid, "group_name", "Cooks", "invited_uid", String.valueOf(bob));
		String gid = g.optString("group_id");
		host.waitUntil(() -> rows(list).equals("Cooks||"), 5000);
		// 5: the group is renamed
		host.backend.call(ann, "/group/update", "group_id", gid, "group_name", "Chefs");
		host.waitUntil(() -> rows(list).equals("Chefs||"), 5000);
		// 8: removed from another group
		String drivers = host.backend.call(ann, "/group/create", "activity_id", aid, "group_name", "Drivers", "invited_uid", String.valueOf(bob)).optString("group_id");
		host.waitUntil(() -> rows(list).contains("Drivers"), 5000);
		host.backend.call(ann, "/group/del_user", "group_id", drivers, "removed_uid", String.valueOf(bob));
		host.waitUntil(() -> !rows(list).contains("Drivers"), 5000);
		// 3: a group is dissolved
		host.backend.call(ann, "/group/delete", "group_id", gid);
		host.waitUntil(() -> rows(list).equals(""), 5000);
		// Five notices are expected: added to Cooks, rename to Chefs, added to Drivers, removed
		// from Drivers, and Chefs dissolved.
		host.waitUntil(() -> o.getNotices().size() == 5, 5000);

		tab.getSlidingMenu().showSecondaryMenu();
		host.step();
		// The notices are listed oldest first, each under the group name it carried when it was
		// sent, so the first one still says Cooks.
		assertEquals("群组[Cooks]|Bob:你被邀请加入|群组[Chefs]|Ann:群组更新了|群组[Drivers]|Bob:你被邀请加入|群组[Drivers]|Bob:你被请出|群组[Chefs]|Ann:群组解散|",
				texts(tab.findViewById(R.id.notice_list)));
	}

	@Test
	public void leavingAGroupDissolvedMeanwhileFailsAndTheScreenStays() {
		outing();
		group(ann, "Cooks", bob);
		InHuodongTabActivity tab = host.logIn("13800000002", "pwdB", InHuodongTabActivity.class);
		IMGroupDetailsActivity d = details(tab, "Cooks");
		String gid = d.bmsGroup.getObjId() + "";

		host.backend.call(ann, "/group/delete", "group_id", gid);
		// The pause lets the app take in the dissolve before Bob tries to leave.
		host.run(1000);
		d.findViewById(R.id.btn_exit_grp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> "退出群组失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
		host.step();
		// A failed leave keeps the details screen on top instead of going back to the tab.
		assertTrue(host.top() == d);
	}

	private String members(String gid) {
		// Asks as Ann, the owner in every test here; the member list comes back as a JSON array
		// string such as "[3,4]".
		return host.backend.call(ann, "/group/detail", "group_id", gid).optJSONArray("member_list").toString();
	}

	/** The names and last messages of the list's rows. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without a name view are skipped, so each list child with one contributes
			// "name|message|".
			View name = list.getChildAt(i).findViewById(R.id.name);
			if (name != null)
				sb.append(((TextView) name).getText()).append('|')
						.append(((TextView) list.getChildAt(i).findViewById(R.id.message)).getText()).append('|');
		}
		return sb.toString();
	}

	/**
	 * Walks the view tree depth first and appends "text|" for each VISIBLE TextView; only the
	 * TextView's own visibility is checked, so text inside a hidden parent is still read.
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
