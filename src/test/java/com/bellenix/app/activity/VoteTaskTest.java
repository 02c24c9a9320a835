/*
 * Exercises the app's vote tasks end to end through its screens, against the backend that AppHost
 * drives, with TaskScreens supplying the shared steps of logging in, opening and creating tasks,
 * picking times and people, pressing menu items and answering dialogs. Each test either fills the
 * vote form or seeds a vote with backend calls, then acts on the screens and checks two things:
 * what the app shows (toasts, dialog messages, labels) and what the backend stores, read back
 * through /vote/get_detail. counts turns the stored voters of each option into a list string.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.util.DateTime;

@RunWith(RobolectricTestRunner.class)
public class VoteTaskTest {
	private final AppHost host = new AppHost();
	/**
	 * Built on the same host, so its steps and this class's waits act on one app and one backend.
	 */
	private final TaskScreens screens = new TaskScreens(host);

	@After
	public void stop() {
		// The app is shut down while its backend still answers; only then is the backend stopped.
		host.shutDown();
		host.backend.stop();
	}

	@Test
	public void voteIsCreatedWithItsOptionsTimesAndVoters() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		// The cast holds only because choice 3 of the create menu opens the vote form.
		TaskCreateVoteActivity create = (TaskCreateVoteActivity) screens.create(tab, 3);
		((EditText) create.findViewById(R.id.ettaskdesc)).setText("Where to eat");
		screens.pickTime(create, R.id.taskenddatetime, DateTime.now().addHours(6));
		LinearLayout options = (LinearLayout) create.findViewById(R.id.ly_zidingyi);
		for (String text : new String[] { "Noodles", "Pizza", "Rice" }) {
			create.findViewById(R.id.addtaskitem).performClick();
			// Each tap inserts a row just before the layout's last child, so the new row sits at
			// count minus 2; the row's third child is the option's text field.
			RelativeLayout row = (RelativeLayout) options.getChildAt(options.getChildCount() - 2);
			((EditText) row.getChildAt(2)).setText(text);
		}
		((RelativeLayout) options.getChildAt(1)).getChildAt(1).performClick();
		// The tap on the second child of row 1 drops Pizza: the row now at index 1 (Rice) is
		// relabelled B., and the backend later lists only Noodles and Rice.
		assertEquals("B. ", ((TextView) ((RelativeLayout) options.getChildAt(1)).getChildAt(0)).getText().toString());
		create.findViewById(R.id.addfriendtotask).performClick();
		host.waitFor(SelectPengyouPopupActivity.class);
		screens.pickPeople("Bob", "Cat");
		screens.menu(R.id.publish);
		host.waitUntil(() -> "任务发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

		int id = screens.listed(tab).get(0).getObjId();
		// Cat can read the vote, so the invitation reached her; total_people 3 is Ann with the two
		// picked people.
		JSONObject seen = host.backend.call(screens.cat, "/vote/get_detail", "vote_id", "" + id);
		assertEquals("Where to eat", seen.getString("vote_desc"));
		assertEquals(3, seen.getInt("total_people"));
		JSONArray choices = seen.getJSONArray("choice_list");
		assertEquals(2, choices.length());
		assertEquals("Noodles", choices.getJSONObject(0).getString("choice_name"));
		assertEquals("Rice", choices.getJSONObject(1).getString("choice_name"));
	}

	@Test
	public void voterVotesSeesTheResultsAndMayChangeHerVote() throws Exception {
		screens.outing();
		// vote_choice is repeated once per option; the three ids make Ann, Bob and Cat the voters.
		JSONObject vote = screens.call(screens.bob, "/vote/init", "vote_name", "投票", "vote_desc", "Where to eat",
				"ids", screens.ann + "," + screens.bob + "," + screens.cat, "vote_choice", "Noodles", "vote_choice", "Rice",
				"due_date", DateTime.now().addHours(6).format3339(false));
		int id = vote.getInt("vote_id");
		// Bob votes for the first option, so the counts stand at [1, 0] before Ann votes.
		host.backend.call(screens.bob, "/vote/reply", "vote_id", "" + id, "vote_choice_id",
				"" + vote.getJSONArray("vote_choices").getJSONObject(0).getInt("choice_id"));
		InHuodongTabActivity tab = screens.annLogsIn();
		TaskDetailVoteActivity detail = (TaskDetailVoteActivity) screens.open(tab, "Where to eat");

		// Ann ticks Rice, so committing gives [1, 1].
		tick(detail, 1);
		screens.menu(R.id.taskcomit);
		host.waitUntil(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("[1, 1]", counts(id));

		screens.menu(R.id.taskstatistics);
		TaskStatisticVoteActivity results = host.waitFor(TaskStatisticVoteActivity.class);
		// Two of the three voters have voted; the wait covers the screen's load from the backend.
		host.waitUntil(() -> "2 人".equals(text(results, R.id.tvactualnum)), 10000);
		assertEquals("3 人", text(results, R.id.tvtotalnum));
		ListView rows = (ListView) results.findViewById(R.id.voteresultlist);
		assertEquals("1票", ((TextView) rows.getChildAt(0).findViewById(R.id.tvitemvotednum)).getText().toString());
		assertEquals("1票", ((TextView) rows.getChildAt(1).findViewById(R.id.tvitemvotednum)).getText().toString());
		// The results screen is closed and the detail screen waited for, so the next ticks land on
		// the detail screen's list.
		results.finish();
		host.waitFor(TaskDetailVoteActivity.class);

		// a second vote replaces the first
		ShadowToast.reset();
		// Rice is unticked and Noodles ticked; [2, 0] afterwards shows Ann's vote moved rather
		// than a third vote being added.
		tick(detail, 1);
		tick(detail, 0);
		screens.menu(R.id.taskcomit);
		host.waitUntil(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("[2, 0]", counts(id));
		assertEquals("您的最新有效投票如下：", text(detail, R.id.votestatus));
	}

	@Test
	public void creatorAssignsMoreVotersAndClosesTheVote() throws Exception {
		screens.outing();
		int id = screens.call(screens.ann, "/vote/init", "vote_name", "投票", "vote_desc", "Where to eat",
				"ids", screens.ann + "," + screens.bob, "vote_choice", "Noodles", "vote_choice", "Rice",
				"due_date", DateTime.now().addHours(6).format3339(false)).getInt("vote_id");
		InHuodongTabActivity tab = screens.annLogsIn();
		TaskDetailVoteActivity detail = (TaskDetailVoteActivity) screens.open(tab, "Where to eat");

		// Assigning Cat raises the voters from two to three, which Cat's own read confirms.
		screens.menu(R.id.taskassign);
		host.waitFor(SelectPengyouPopupActivity.class);
		screens.pickPeople("Cat");
		host.waitUntil(() -> "任务已分派".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(3, host.backend.call(screens.cat, "/vote/get_detail", "vote_id", "" + id).getInt("total_people"));

		screens.menu(R.id.taskclose);
		// The close needs the confirmation dialog's positive button.
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		host.waitUntil(() -> "已结束".equals(text(detail, R.id.taskstatus)), 10000);
		assertEquals("closed", host.backend.call(screens.bob, "/vote/get_detail", "vote_id", "" + id).getString("status"));
	}

	@Test
	public void voteFormRefusesAnEndBeforeItsStartAndEmptyOptions() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		TaskCreateVoteActivity create = (TaskCreateVoteActivity) screens.create(tab, 3);
		((EditText) create.findViewById(R.id.ettaskdesc)).setText("Where to eat");
		screens.pickTime(create, R.id.taskstartdatetime, DateTime.now().addHours(5));
		// The end (4 h from now) falls before the start (5 h from now), and no option exists yet.
		screens.pickTime(create, R.id.taskenddatetime, DateTime.now().addHours(4));
		screens.menu(R.id.publish);
		// The form reports every failed check in one dialog, each line ending in CRLF.
		assertEquals("结束时间不能早于开始时间\r\n没有投票选项\r\n", message());

		screens.pickTime(create, R.id.taskenddatetime, DateTime.now().addHours(6));
		create.findViewById(R.id.addtaskitem).performClick();
		// Two rows are added but only the first gets text, so only option B. is reported empty.
		create.findViewById(R.id.addtaskitem).performClick();
		LinearLayout options = (LinearLayout) create.findViewById(R.id.ly_zidingyi);
		((EditText) ((RelativeLayout) options.getChildAt(0)).getChildAt(2)).setText("Noodles");
		screens.menu(R.id.publish);
		assertEquals("投票选项 B.  为空\r\n", message());
		// The refused form stays on top: nothing was published.
		org.junit.Assert.assertSame(create, host.top());
	}

	private static String message() {
		// Reads the message of the most recent alert dialog, the one the form shows on a refused
		// publish.
		return org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps the check box of the option at index on the vote screen. */
	private void tick(TaskDetailVoteActivity detail, int index) {
		ListView options = (ListView) detail.findViewById(R.id.taskoplist);
		options.getChildAt(index).findViewById(R.id.item_checkbox_btn).performClick();
		// Runs the app's pending work so the tick has taken effect before the next tick or menu
		// press.
		host.step();
	}

	/** The votes per option, as the backend counts them. */
	private String counts(int id) throws Exception {
		JSONArray choices = host.backend.call(screens.bob, "/vote/get_detail", "vote_id", "" + id).getJSONArray("choice_list");
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < choices.length(); i++)
			l.add(choices.getJSONObject(i).getJSONArray("replyer").length());
		return l.toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
