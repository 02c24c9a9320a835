/*
 * Shows one common task of an outing and lets the user act on it from the action bar. The task is
 * looked up in DataStore by the outing id and task id, which come from the saved state or the
 * launching intent. onCreate fills the texts and may ask the user to accept the task.
 * onCreateOptionsMenu stores the menu items, and updateMenuVisibility hides some of them based on
 * the task status, the current user's assignee status and whether the user is the assigner. Server
 * replies come back through the shared handler into handleMessage, which dismisses the loading
 * dialog and then shows a toast or updates the status.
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.Assignee;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

public class TaskDetailCommonActivity extends BaseFragmentActivity implements Handler.Callback,
		AdapterView.OnItemClickListener {
	
	/**
	 * Read in onCreate and written back in onSaveInstanceState under the same keys, so a recreated
	 * activity looks up the same task.
	 */
	private int huodongId = 0;
	private int taskId = 0;
	private ActionBar actionBar;
	private TextView taskName;
	private TextView taskStatus;
	private TextView taskStartValue;
	private TextView taskDesc;
	/**
	 * Replaced by reload when the DataStore entry has been refetched.
	 */
	CommonTask taskItem;
	/**
	 * These stay null until onCreateOptionsMenu runs, which is why updateMenuVisibility checks
	 * comitItem before touching the items.
	 */
	private MenuItem comitItem;
	private MenuItem statisticsItem;
	private MenuItem assignItem;
	private MenuItem refuseItem;
	private MenuItem closeItem;
	
	/**
	 * Handed to the API manager so that reply messages reach handleMessage.
	 */
	Handler handler = new Handler(this);
	LoadingDialog progressHelper = new LoadingDialog(
			this);

	/**
	 * Called from onCreateOptionsMenu, onResume and reload, and after a successful close. Items
	 * are only ever hidden here and never made visible again.
	 */
	void updateMenuVisibility() {
		if(taskItem != null && comitItem != null) {
			// 1: 任务已结束
			if(taskItem.refreshStatus() == 1) {
				comitItem.setVisible(false);
				assignItem.setVisible(false);
				closeItem.setVisible(false);
			} else {				
				// 临时成员（状态 8）不显示停止提醒
				Assignee meAssignee = taskItem.getActiveAssignee(DataStore.getCurrentUserId());
				// A temporary member loses stop-alarm. Assign and close stay only for the
				// assigner, with assign pinned to the bar and close kept in the overflow.
				if(meAssignee != null && meAssignee.getStatus() == 8) {
					comitItem.setVisible(false);
					if(taskItem.assignerId != DataStore.getCurrentUserId()) {
						assignItem.setVisible(false);
						closeItem.setVisible(false);
					} else {
						assignItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
						closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);						
					}
				}
				else {
					// Everyone else keeps stop-alarm on the bar. Non-assigners lose assign and
					// close, and the assigner gets both in the overflow.
					comitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					if(taskItem.assignerId != DataStore.getCurrentUserId()) {
						assignItem.setVisible(false);
						closeItem.setVisible(false);
					} else {
						assignItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
						closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail_common);
		// Saved state wins over the intent; a missing key reads as 0.
		if (savedInstanceState != null) {
			this.huodongId = savedInstanceState.getInt("INTENT_PARAM_HDID");
			this.taskId = savedInstanceState.getInt("INTENT_PARAM_TASKID");
		} else {
			Intent intent = getIntent();
			if (null == intent) {
				Logger.log(Logger.levelWarn, "TaskDetailCommonActivity", "onCreate() no outtingId and taskId");
				finish();
				return;
			}
			this.huodongId = getIntent().getIntExtra("INTENT_PARAM_HDID", 0);
			this.taskId = getIntent().getIntExtra("INTENT_PARAM_TASKID", 0);
		}

		// If either lookup fails, the activity finishes and returns so that no code below
		// dereferences a missing task or outing. The cast expects the stored item to be a
		// CommonTask.
		taskItem = (CommonTask) DataStore.getActivityItem(
				huodongId, taskId);
		if (null == taskItem) {
			Logger.log(Logger.levelWarn, "TaskDetailCommonActivity", "onCreate() invalid task.");
			finish();
			return;
		}
		if (null == DataStore.activities.get(huodongId)) {
			Logger.log(Logger.levelWarn, "TaskDetailCommonActivity", "onCreate() invalid outting " + huodongId);
			finish();
			return;
		}

		// The back-arrow icon acts as the home button, which onOptionsItemSelected handles by
		// finishing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true); // 设置返回键可用
		getSupportActionBar().setIcon(R.drawable.back_small_grey);
		setTitle(((Outting) DataStore.activities.get(huodongId)).getTitle());
		actionBar = getSupportActionBar();
		actionBar.show();
		
		taskName = (TextView) findViewById(R.id.taskname);
		taskStatus = (TextView) findViewById(R.id.taskstatus);
		taskStartValue = (TextView) findViewById(R.id.taskstartvalue);
		taskDesc = (TextView) findViewById(R.id.taskdesc);
		
		taskName.setText(taskItem.title);
		taskStatus.setText(taskItem.getStatusText(true));
		taskDesc.setText(taskItem.description);
		
		// A task with no due date shows placeholder text instead of a formatted date.
		if (taskItem.dueDate == null)
			taskStartValue.setText("未设定");
		else
			taskStartValue.setText(AppUtils.formatDateTime(taskItem.dueDate));
		
		AppUtils
		.disableMenuKey(TaskDetailCommonActivity.this);
		
		initViews();
		// Runs after the texts are filled, so they are already set behind any dialog it opens.
		checkAcceptTask();
	}

	public void initViews() {
	}

	/**
	 * Re-reads the task after a notice refetched it, and redraws its texts and menu.
	 */
	public void reload() {
		CommonTask t = (CommonTask) DataStore.getActivityItem(huodongId, taskId);
		// If the task has left DataStore, the previous task object and its texts stay on screen.
		if (t == null) {
			return;
		}
		taskItem = t;
		taskName.setText(taskItem.title);
		taskStatus.setText(taskItem.getStatusText(true));
		taskDesc.setText(taskItem.description);
		if (taskItem.dueDate == null)
			taskStartValue.setText("未设定");
		else
			taskStartValue.setText(AppUtils.formatDateTime(taskItem.dueDate));
		updateMenuVisibility();
	}
	
	public void checkAcceptTask() {
		// 优先级 2 为高优先级，决定状态 4 为待定
		if (taskItem.priority != 2
				&& taskItem.decision == 4) {
			taskItem.joinTask2(1);
		} else if (taskItem.priority == 2 && taskItem.needsDecision()) {
			String strMessage = String.format("此任务为高优先级任务，请确认你是否接受该任务？");
			new AlertDialog.Builder(this)
					.setTitle("确认接受任务")
					.setIcon(R.drawable.warningreminder)
					.setMessage(strMessage)
					.setPositiveButton("接受", new CommonStatusOneListener(this))
					.setNeutralButton("等等", new CommonStatusThreeListener(this))
					.setNegativeButton("拒绝", new CommonStatusTwoListener(this)).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home open the outing's tab activity on tab 2 instead of only finishing, and
		// returning true consumes the key. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(
					TaskDetailCommonActivity.this,
					InHuodongTabActivity.class);
			intent.putExtra("huodong_id", huodongId);
			intent.putExtra("tabId", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.no_anim,
					R.anim.slide_out_to_right);
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.task_detail, menu);
		
		// All items must be looked up before updateMenuVisibility runs, because it calls methods
		// on them directly.
		comitItem = menu.findItem(R.id.taskcomit);
		statisticsItem = menu.findItem(R.id.taskstatistics);
		assignItem = menu.findItem(R.id.taskassign);
		refuseItem = menu.findItem(R.id.refuse);
		closeItem = menu.findItem(R.id.taskclose);
		
		comitItem.setIcon(R.drawable.menu_task_stopalarm);
		statisticsItem.setVisible(false);
		assignItem.setIcon(R.drawable.menu_task_assign);
		refuseItem.setVisible(false);
		closeItem.setIcon(R.drawable.menu_task_close);
		comitItem.setTitle("停止提醒");
		assignItem.setTitle("分派任务");
		closeItem.setTitle("结束任务");
		
		
		updateMenuVisibility();
		
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		updateMenuVisibility();
	}

	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		outstate.putInt("INTENT_PARAM_HDID", this.huodongId);
		outstate.putInt("INTENT_PARAM_TASKID", this.taskId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.taskcomit: {
			String strMessage = String.format("确定取消提醒？");
			// Confirmation before stopping the alarm. Only the positive button does anything,
			// through a listener that receives this activity; "放弃" simply closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("确定")
					.setIcon(R.drawable.errorreminder)
					.setMessage(strMessage)
					.setPositiveButton("确定",
							new CommonTaskCompleteListener(
									TaskDetailCommonActivity.this))
					.setNegativeButton("放弃", null).show();
		}
			break;
		case R.id.taskassign: {
			Intent intent = new Intent(
					TaskDetailCommonActivity.this,
					SelectPengyouPopupActivity.class);
			// The picker is preselected with the assignee ids for flag 255 and may include the
			// current user. Its result comes back to onActivityResult under request code 5120.
			intent.putExtra("INTENT_PARAM_SELECTED_LIST",
					taskItem.getAssigneeIdsByFlag(255));
			intent.putExtra("INTENT_PARAM_INCLUDE_ME", true);
			intent.putExtra("INTENT_PARAM_HDID", taskItem.outingId);
			startActivityForResult(intent, 5120);
		}
	       break;
		case R.id.taskclose: {
			String strMessage = String
					.format("结束任务后，将不再提醒其他成员。\r\n确定结束？");
			new AlertDialog.Builder(this)
					.setTitle("结束任务")
					.setIcon(R.drawable.errorreminder)
					.setMessage(strMessage)
					.setPositiveButton("确定",
							new CommonCloseTaskListener(TaskDetailCommonActivity.this))
					.setNegativeButton("取消", null).show();

		}
	       break;
		default:
			break;
		}
		return true;
	}


	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The loading dialog is dismissed for every message, including unknown codes.
		progressHelper.dismiss();
		switch (msg.what) {
		// 分派已有任务
		case 24584:
    		// An arg1 of 0 means success; any other value is turned into text by
    		// HttpApi.getErrorStr.
    		if(msg.arg1 == 0) {
    			Toast.makeText(this.getApplicationContext(), "任务已分派", Toast.LENGTH_SHORT).show();
    	    } else {
    	    	Toast.makeText(this.getApplicationContext(),
    					"任务分派失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT)
    					.show();
    	    }
    		break;
    		
		// 结束任务
		case 24586:
			if (msg.arg1 == 0) {
				// After a successful close, status 1 is set locally, which hides stop-alarm,
				// assign and close and refreshes the status text.
				taskItem.setStatus(1);
				updateMenuVisibility();
				taskStatus.setText(taskItem.getStatusText(true));
			} else {
				Logger.log(Logger.levelWarn, "TaskDetailCommonActivity", "handle TASK_CLOSE, return not RET_OK");
				Toast.makeText(this.getApplicationContext(),
						"结束任务失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT)
						.show();
			}
			break;

		default: {
			// Unknown codes are logged in hex, and only when debug logging is on.
			if (MyApplication.debugLogging) {
				Logger.log(Logger.levelWarn, "TaskDetailCommonActivity",
						String.format("debug: unknown msg  0x%x.", msg.what));
			}
		}
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5120:
			// A cancelled picker, or any result other than RESULT_OK, changes nothing.
			if (resultCode == RESULT_OK) {
				int[] listNewSelect = data
						.getIntArrayExtra("INTENT_PARAM_NEW_SELECT");
				int selectCount = 0;
				if (listNewSelect != null) {
					selectCount = listNewSelect.length;
					for (int i = 0; i < listNewSelect.length; i++) {
						// Each newly selected user id gets an assignee entry on the task before
						// the task is sent.
						taskItem.getOrCreateAssignee(listNewSelect[i]);
					}
				}

				int[] listNewUnselect = data
						.getIntArrayExtra("INTENT_PARAM_NEW_UNSELECT");
				int unselectCount = 0;

				if (listNewUnselect != null) {
					unselectCount = listNewUnselect.length;
					for (int i = 0; i < listNewUnselect.length; i++) {
						taskItem.getAssignee(listNewUnselect[i]);
					}
				}
				// The server is called only if the selection changed. For example, 2 new
				// selections and 0 removals give a count of 2, so the loading dialog appears,
				// assignTask sends the task, and the reply arrives as message 24584.
				if (selectCount != 0 || unselectCount != 0) {
					progressHelper.show();
					MyApplication.getVbtsApiManager().assignTask(handler, 24584, this.taskItem,
							true, null, false);
				}
			}
			break;
		}
	}
}
