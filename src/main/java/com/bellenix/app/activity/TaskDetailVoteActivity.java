/*
 * Shows one vote task from the local DataStore cache, lets the current user tick vote options and
 * submit them, and lets the task's assigner reassign or close it. onCreate reads the outting and
 * task ids from saved state or the launching intent, fills the views and builds one option row per
 * vote item, pre-checking the user's earlier picks. Menu actions call the API manager with this
 * activity's Handler and a message code. handleMessage then hides the loading dialog and updates
 * the task, views and menu by msg.what. refreshMenu needs both the task and the inflated menu
 * items, so it does nothing until onCreateOptionsMenu has run.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.adapter.VoteOperationAdapter;
import com.bellenix.app.adapter.VoteOption;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.Assignee;
import com.bellenix.app.noneui.task.VoteItem;
import com.bellenix.app.noneui.task.VoteTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;

public class TaskDetailVoteActivity extends BaseFragmentActivity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Rows are added in the same order as task.voteItems, so index i of the adapter's checked
	 * states maps to task.voteItems.get(i) when a vote is submitted.
	 */
	VoteOperationAdapter voteAdapter;
	VoteTask task;
	
	// UI items:
	private TextView taskNameView;
	private TextView taskStatusView;
	private TextView voteDescView;
	private TextView taskStartView;
	private TextView taskEndView;
	private ListView taskOpListView;
	private TextView voteStatusView;
	private View breakLineView;
	private View mainLayout;
	
	private ActionBar actionBar;
	private MenuItem commitItem;
	private MenuItem statisticsItem;
	private MenuItem assignItem;
	private MenuItem refuseItem;
	private MenuItem closeItem;
	
	/**
	 * Both ids default to 0, are written in onSaveInstanceState and are read back first in
	 * onCreate, so a recreated activity reloads the same task.
	 */
	private int outtingId = 0;
	private int taskId = 0;
	
	/**
	 * Built with this activity as its Callback, so results posted to it by the API manager are
	 * dispatched to handleMessage.
	 */
	Handler handler = new Handler(this);
	/**
	 * Shown before each API request and hidden at the top of handleMessage, whatever the result.
	 */
	LoadingDialog loadingHelper = new LoadingDialog(this);
	
	/**
	 * Passing true (right after a successful submit) shows red text; false shows gray text, whose
	 * wording depends on whether the task status is 1, the status set after a successful close.
	 */
	private void updateVoteStatus(boolean setByThisTime) {
		voteStatusView.setVisibility(View.VISIBLE);
		if(setByThisTime) {
			voteStatusView.setTextColor(getResources().getColor(R.color.red));
			voteStatusView.setText("您的最新有效投票如下：");
		}else{
			voteStatusView.setTextColor(getResources().getColor(R.color.gray));
			if(task.getStatus() == 1)
				voteStatusView.setText("您的最后有效投票如下：");
			else
				voteStatusView.setText("您的最近有效投票如下：");
		}
	}
	
	void refreshMenu() {
		// Menu items stay null until onCreateOptionsMenu runs, and onResume can call this earlier.
		if(task==null || commitItem==null) return;
		
		// Status 1 hides commit, assign and close and keeps only statistics in the action bar.
		if(task.getStatus()==1) {
			commitItem.setVisible(false);
			statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			assignItem.setVisible(false);
			closeItem.setVisible(false);
		}else {			
			Assignee myAs = task.getActiveAssignee(DataStore.getCurrentUserId());
			// Users with no active assignee entry, or with an assignee status other than 8, can
			// still vote, so commit stays in the bar.
			if(myAs==null || myAs.getStatus()!=8) {
				commitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// Assign and close remain, in the overflow, only when the current user is the
				// task's assignerId.
				if(task.assignerId!=DataStore.getCurrentUserId()) {
					statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					assignItem.setVisible(false);
					closeItem.setVisible(false);
				}else {
					statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
					assignItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
					closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
			}else {
				// Assignee status 8 hides commit; statistics always moves to the bar in this
				// branch.
				commitItem.setVisible(false);
				if(task.assignerId!=DataStore.getCurrentUserId()) {
					statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					assignItem.setVisible(false);
					closeItem.setVisible(false);
				}else {
					statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					assignItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
					closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
			}
		}
	}
	
	/**
	 * joinTask2(1) is called only when priority is not 2 and decision is 4; otherwise nothing
	 * happens.
	 */
	void startTaskIfNeeded() {
		//only startable tasks and unstarted task, start it;
		if(task.priority!=2) {
			if(task.decision==4)
				task.joinTask2(1);
		}
	}

	
	@Override
	public boolean handleMessage(Message msg) {
		loadingHelper.hideLoading();
		
		switch(msg.what) {
		case 24599: // vote submitted
			// arg1 of 0 means success; any other value is turned into text by HttpApi.getErrorStr
			// for the toast.
			if(msg.arg1==0) {
				Toast.makeText(getApplicationContext(), "投票成功", Toast.LENGTH_SHORT).show();
				// The task object from the response replaces the cached reference; setting the
				// user's assignee status to 4 matches the check in onCreate that shows the vote
				// status line for status 4 or 8.
				task = (VoteTask) msg.obj;
				Assignee as = task.getActiveAssignee(DataStore.getCurrentUserId());
				if(as!=null)
					as.setStatus(4);
				updateVoteStatus(true);
			}else {
				Toast.makeText(getApplicationContext(), "投票失败，请重新投票\r\n"+HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 24586: // task closed
			if(msg.arg1==0) {
				// The close is applied locally: status 1 makes refreshMenu hide commit, assign and
				// close, and the status text and vote line switch to their final wording.
				task.setStatus(1);
				refreshMenu();
				taskStatusView.setText(task.getStatusText(true));
				voteAdapter.disableSelection(true);
				updateVoteStatus(false);
			}else {
				Logger.log(Logger.logTag, "TaskDetailVoteActivity", "handle TASK_CLOSE, return not RET_OK");
				Toast.makeText(getApplicationContext(), "结束任务失败\r\n"+HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 24584: // task assigned
			if(msg.arg1==0) {
				Toast.makeText(getApplicationContext(), "任务已分派", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getApplicationContext(), "任务分派失败\r\n"+HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
			}
			break;
			
		default:
			// Unknown codes are only logged, and only when debug logging is on.
			if(MyApplication.debugLogging)
				Logger.log(Logger.logTag, "TaskDetailVoteActivity", String.format("debug: unknown msg  0x%x.", msg.what));
			break;
		}
	
		// Returning true marks every message as handled by this callback.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 5120: // assignee selection
			if(resultCode == RESULT_OK) {
				// The picker returns ids that were newly selected and newly unselected. For
				// example, NEW_SELECT [12, 15] and no NEW_UNSELECT give newSelected 2 and
				// newUnselected 0, so ids 12 and 15 are added and one assignTask request with code
				// 24584 is sent.
				int newSelected = 0, newUnselected = 0;
				int[] intArray = data.getIntArrayExtra("INTENT_PARAM_NEW_SELECT");
				if(intArray != null) {
					newSelected = intArray.length;
					for(int i=0; i<intArray.length; i++)
						task.getOrCreateAssignee(intArray[i]);
				}
				
				intArray = data.getIntArrayExtra("INTENT_PARAM_NEW_UNSELECT");
				if(intArray != null) {
					newUnselected = intArray.length;
					for(int i=0; i<intArray.length; i++)
						task.removeAssignee(intArray[i]);
				}
				
				// No request is made when the picker returns no changes.
				if((newSelected!=0)||(newUnselected!=0)) {
					loadingHelper.showLoading();
					MyApplication.getVbtsApiManager().assignTask(handler, 24584,
																		task, true, null, false);
				}
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail_vote);
		
		// Saved state takes priority over the intent so the ids survive recreation.
		if(savedInstanceState != null) {
			outtingId = savedInstanceState.getInt("INTENT_PARAM_HDID");
			taskId = savedInstanceState.getInt("INTENT_PARAM_TASKID");
		}else {
			if(getIntent() == null) {
				Logger.log(Logger.logTag, "TaskDetailVoteActivity", "onCreate() no outtingId and taskId");
				finish();
				return;
	        }
	        outtingId = getIntent().getIntExtra("INTENT_PARAM_HDID", 0);
	        taskId = getIntent().getIntExtra("INTENT_PARAM_TASKID", 0);
		}
		
		// The task must already be in the DataStore cache; without it the activity finishes before
		// any view is bound.
		task = (VoteTask) DataStore.getActivityItem(outtingId, taskId);
		if(task == null) {
			Logger.log(Logger.logTag, "TaskDetailVoteActivity", "onCreate() invalid task.");
			finish();
			return;
		}
		
		// The outting supplies the title; a missing outting also finishes the activity.
		Outting outting = (Outting) DataStore.activities.get(outtingId) ;
		if(outting == null) {
			Logger.log(Logger.logTag, "TaskDetailVoteActivity", "onCreate() invalid outting " + outtingId);
			finish();
			return;
		}

		// The home button is enabled with a back icon; tapping it reaches android.R.id.home in
		// onOptionsItemSelected, which finishes.
		ActionBar as = this.getSupportActionBar(); 
		as.setDisplayHomeAsUpEnabled(false);
 		as.setHomeButtonEnabled(true);
		as.setIcon(R.drawable.back_small_grey);


		setTitle(outting.getTitle());
		actionBar = getSupportActionBar();
		actionBar.show();

		taskNameView = (TextView)findViewById(R.id.taskname);

		taskStatusView = (TextView)findViewById(R.id.taskstatus);

		voteDescView = (TextView) findViewById(R.id.votedesc);

		taskStartView = (TextView) findViewById(R.id.taskstartvalue);

		taskEndView = (TextView) findViewById(R.id.taskendvalue);

		taskOpListView = (ListView) findViewById(R.id.taskoplist);

		voteStatusView = (TextView) findViewById(R.id.votestatus);

		breakLineView = findViewById(R.id.breakline);

		mainLayout = findViewById(R.id.lymain);
		
		// A null startDate shows a "now" label and a null dueDate an "unset" label; otherwise the
		// date part from format3339(true) is joined to AppUtils.formatTime.
		if(task.startDate==null)
			taskStartView.setText("现在");
		else
			taskStartView.setText(task.startDate.format3339(true) + " " + AppUtils.formatTime(task.startDate));
		if(task.dueDate==null)
			taskEndView.setText("未设定");
		else
			taskEndView.setText(task.dueDate.format3339(true) + " " + AppUtils.formatTime(task.dueDate));
		voteDescView.setText(task.description);
		taskStatusView.setText(task.getStatusText(true));
		Assignee myAssign = task.getActiveAssignee(DataStore.getCurrentUserId());
		// The vote status line is visible only when the user's assignee status is 4 or 8.
		if(myAssign==null || (myAssign.getStatus()!=4 && myAssign.getStatus()!=8)) {
			voteStatusView.setVisibility(View.GONE);
		}else {
			updateVoteStatus(false);
		}
		taskOpListView.setVisibility(View.VISIBLE);
		
		voteAdapter = new VoteOperationAdapter(this, true);
		// A closed task (status 1) gets an adapter with selection disabled from the start.
		if(task.getStatus()==1)
			voteAdapter.disableSelection(false);
		taskOpListView.setOnItemClickListener(this);
		taskOpListView.setAdapter(voteAdapter);
		ArrayList<VoteOption> itemArray = new ArrayList<VoteOption>();
		VoteOption vo = null;
		// The user's active assignee is cast to the task-package VoteOption, a different class
		// from the adapter row type of the same simple name; its isVotedBy decides each row's
		// initial check.
		com.bellenix.app.noneui.task.VoteOption myVote = (com.bellenix.app.noneui.task.VoteOption) task.getActiveAssignee(DataStore.getCurrentUserId());
		for(int i=0; i<task.voteItems.size(); i++) {
			VoteItem vi = (VoteItem) task.voteItems.get(i);
			vo = null;
			if(myVote != null) {
				if(myVote.isVotedBy(vi)) {
					vo = new VoteOption(voteAdapter, vi.getName(), true);
				}
			}
			if(vo == null) {
				vo = new VoteOption(voteAdapter, vi.getName(), false);
			}
			itemArray.add(vo);
		}
		voteAdapter.setItems(itemArray);

		AppUtils.disableMenuKey(this);
		
		// Runs after the UI is built, using the task loaded above.
		startTaskIfNeeded();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.task_detail, menu);
		// Stored for refreshMenu; the refuse item is always hidden on this screen.
		commitItem = menu.findItem(R.id.taskcomit);
		statisticsItem = menu.findItem(R.id.taskstatistics);
		assignItem = menu.findItem(R.id.taskassign);
		refuseItem = menu.findItem(R.id.refuse);
		closeItem = menu.findItem(R.id.taskclose);
		commitItem.setIcon(R.drawable.menu_task_upload);
		statisticsItem.setIcon(R.drawable.menu_votetask_summary);
		assignItem.setIcon(R.drawable.menu_task_assign);
		refuseItem.setVisible(false);
		closeItem.setIcon(R.drawable.menu_task_close);
		
		commitItem.setTitle("投票");
		statisticsItem.setTitle("投票结果");
		assignItem.setTitle("分派任务");
		closeItem.setTitle("结束任务");
		refreshMenu();
		
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		//do nothing
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home keys open InHuodongTabActivity for this outting on tab 2 instead of
		// finishing, and consume the key; other keys return false.
		if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(this, InHuodongTabActivity.class);
			intent.putExtra("huodong_id", outtingId);
			intent.putExtra("tabId", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
			return true;
		}
		return false;
	}
	
	/*
	 * Menu is inited onCreateOptionsMenu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.taskcomit:
			// Nothing is sent unless the adapter reports a change. For example, states [true,
			// false] call vote on item 0 and unvote on item 1 for the current user before the
			// whole task is sent with code 24599.
			if(voteAdapter.isChanged()) {
				boolean[] states = voteAdapter.getCheckedStates();
				if(states != null) {
					for(int i=0; i<states.length; i++) {
						if(states[i])
							((VoteItem)task.voteItems.get(i)).vote(DataStore.getCurrentUserId());
						else
							((VoteItem)task.voteItems.get(i) ).unvote(DataStore.getCurrentUserId());
					}
				}
				loadingHelper.showLoading();
				MyApplication.getVbtsApiManager().voteTaskDoVote(handler, 24599,
																	task, true, null, false);
			}
			break;
			
		case R.id.taskstatistics:
			Intent intent = new Intent(this, TaskStatisticVoteActivity.class);
			intent.putExtra("INTENT_PARAM_TASKID", task.getId());
			intent.putExtra("INTENT_PARAM_HDID", task.outingId);
			// Passes the main layout height minus the break line's top offset, e.g. 1200 - 400 =
			// 800.
			intent.putExtra("INTENT_PARAM_POS_HEIGHT", mainLayout.getHeight()-breakLineView.getTop());
			this.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_bottom, 0);
			break;
			
		case R.id.taskassign:
			Intent intent2 = new Intent(this, SelectPengyouPopupActivity.class);
			// Current assignees selected by flag 255 are pre-checked; the answer comes back in
			// onActivityResult under request code 5120.
			intent2.putExtra("INTENT_PARAM_SELECTED_LIST", task.getAssigneeIdsByFlag(255));
			intent2.putExtra("INTENT_PARAM_INCLUDE_ME", true);
			intent2.putExtra("INTENT_PARAM_HDID", task.outingId);
			this.startActivityForResult(intent2, 5120);
			break;
			
		case R.id.taskclose:
			String warning = String.format("结束投票任务后，其他成员将无法再投票。\r\n确定结束？");
			// Closing needs confirmation; VoteCloseTaskListener handles the confirm button, and
			// handleMessage treats code 24586 as the close result.
			AlertDialog.Builder dlg2 = new AlertDialog.Builder(this)
				.setTitle("结束任务")
					.setIcon(R.drawable.errorreminder)
					.setMessage(warning)
					.setPositiveButton("确定", new VoteCloseTaskListener(this))
					.setNegativeButton("取消", null);
			dlg2.show();
			break;
			
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, including ids not matched above.
		return true;
	}

	@Override
    public void onResume() {
        super.onResume();
        // Re-applies menu visibility each time the activity returns to the foreground.
        refreshMenu();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same keys as the launching intent, so onCreate reads both sources the same way.
		outState.putInt("INTENT_PARAM_HDID", outtingId);
		outState.putInt("INTENT_PARAM_TASKID", taskId);
	}
}
