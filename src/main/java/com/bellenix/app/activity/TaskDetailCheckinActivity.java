/*
 * Shows one check-in task of an outing and lets the user check in, open the check-in map, change
 * the assignees or close the task. The outing and task ids come from the saved state or the
 * launching intent, and the task itself is read from DataStore. Menu actions start API or location
 * requests that all post back to one Handler, and handleMessage then updates the task, the member
 * grid and the menu. Checking in takes two steps: a location request whose reply sends the
 * check-in request, with the loading dialog kept open between them. updateMenuState needs both the
 * task and the menu items, so it runs both from onCreateOptionsMenu and after task changes.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.adapter.CheckInResultAdapter;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.Assignee;
import com.bellenix.app.noneui.task.CheckInAssignee;
import com.bellenix.app.noneui.task.CheckInTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.LocationInfo;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;

/**
 * Acts as its own Handler callback, as the click listener for the location row and as the item
 * listener for the member grid.
 */
public class TaskDetailCheckinActivity extends
BaseFragmentActivity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener {
	CheckInTask task;
	CheckInResultAdapter memberAdapter;
	Context context;
	
	private TextView taskNameView, taskStatusView, taskEndView,
	taskDescView, locationView;
	private ImageView priorityView, locationIconView;
	private View locationRow;
	private GridView memberGrid;
	
	private ActionBar actionBar;
	private MenuItem checkinItem, statisticsItem, assignItem, refuseItem, closeItem;
	
	/**
	 * These are the keys used to fetch the task from DataStore; they are saved in
	 * onSaveInstanceState so that onCreate can find the task again after the activity is
	 * recreated.
	 */
	private int outtingId = 0, taskId = 0; 
	
	/**
	 * The Handler is built with this activity as its callback, so every API reply and location
	 * result sent to it arrives in handleMessage.
	 */
	Handler handler = new Handler(this);
	/**
	 * The loader is shown before the slower requests and hidden in handleMessage once their
	 * replies arrive.
	 */
	LoadingDialog loader = new LoadingDialog(this);

    /**
     * Picks one of three menu layouts. A task with status 1 shows only statistics. If the current
     * user has status 8, check-in is hidden and the assigner also gets assign and close in the
     * overflow. Otherwise check-in goes on the bar; a non-assigner also sees statistics on the
     * bar, and the assigner gets statistics, assign and close in the overflow.
     */
    void updateMenuState() {
    	if(task==null){
    		return;
    	}
    	// 菜单尚未创建
    	if(checkinItem==null){
    		return;
    	}
    	if(task.getStatus()==1){
    		checkinItem.setVisible(false);
    		statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    		assignItem.setVisible(false);
    		closeItem.setVisible(false);    		
    	}else{
	    	// getActiveAssignee can return null, for example when the current user is not an
	    	// active assignee; that case falls to the else branch and shows the check-in item.
	    	Assignee me = task.getActiveAssignee(DataStore.getCurrentUserId());  	
	    	if(me!=null && me.getStatus()==8){
	    		checkinItem.setVisible(false);
	    		if(task.assignerId!=DataStore.getCurrentUserId()){
	        		statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        		assignItem.setVisible(false);
	        		closeItem.setVisible(false); 	    			
	    		}else{
	        		statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        		assignItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	        		closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	    		}
	    	}else{
	    		checkinItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (task.assignerId != DataStore.getCurrentUserId()) {
					statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					assignItem.setVisible(false);
					closeItem.setVisible(false);
				} else {
					statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
					assignItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
					closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
	    	}
    	}
    }

	@Override 
	public void onResume() {
		super.onResume();
		
		updateMenuState();
		// Refreshing here picks up assignee changes made while another screen was in front.
		refreshMemberList();
	}		
	
	/**
	 * Re-reads the task after a notice refetched it, and redraws its status, members and menu.
	 */
	public void reload() {
		// Returns without changes if the task is gone, or if onCreate has not yet built the
		// adapter.
		CheckInTask t = (CheckInTask) DataStore.getActivityItem(outtingId, taskId);
		if (t == null || memberAdapter == null) {
			return;
		}
		task = t;
		taskStatusView.setText(task.getStatusText(true));
		updateMenuState();
		refreshMemberList();
	}

	/**
	 * Copies the values of task.assignees into a new list in index order and hands it to the
	 * adapter. Both task and memberAdapter must already be set.
	 */
	public void refreshMemberList() {
		ArrayList<CheckInAssignee> list = new ArrayList<CheckInAssignee>();
		for (int i=0; i<task.assignees.size(); i++){
			list.add((CheckInAssignee)task.assignees.valueAt(i));
		}
		memberAdapter.setItems(list);
	}
	
	@Override
	public void onDestroy() {
		loader.hide();
		// Drops pending replies so that messages arriving after destruction are not handled
		// against a finished activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Runs once from onCreate, before the member grid is first filled, and calls joinTask2 only
	 * for the priority and decision values tested below.
	 */
	void startTaskIfNeeded() {
		if (task.priority != 2 
				&& task.decision == 4) {
			task.joinTask2(1);
		}
	}
	
	/**
	 * The map opens only if the done count is nonzero and at least one checked member is counted
	 * by countChecked. Otherwise a toast explains which of the two conditions failed. The intent
	 * extras match the ones the location row sends.
	 */
	void openLocationMap() {
		//判断没人签到的时候不到地图
		if (task.getDoneSum() == 0) {
			Toast.makeText(getApplicationContext(), "尚无人签到", Toast.LENGTH_SHORT).show();
		} else if (task.countChecked() == 0) {
			Toast.makeText(getApplicationContext(), "无签到者的位置信息", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, BaiduMapActivity.class); 
			intent.putExtra("INTENT_PARAM_HDID", task.outingId);
			intent.putExtra("INTENT_PARAM_TASKID", task.getTaskId());
			intent.putExtra("INTENT_PARAM_ACTION", 2);
			startActivity(intent);
		}
	}
	
	@Override 
	public boolean handleMessage(Message msg) {
		// 位置更新之后还要继续签到，此时不关闭加载框
		if (msg.what != 8194) {
			loader.hide();
		}

		switch (msg.what) {
		case 24584: // 分派任务
			if (msg.arg1 == 0) {
				Toast.makeText(getApplicationContext(), "任务已分派", Toast.LENGTH_SHORT).show();
				refreshMemberList();
			} else {
				Toast.makeText(getApplicationContext(), "任务分派失败\r\n"+HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 24598: // 签到
			if (msg.arg1 == 0) {
				Toast.makeText(getApplicationContext(), "签到成功", Toast.LENGTH_SHORT).show();
				// The reply object replaces the local task. The current user is then set to status
				// 8, so updateMenuState hides the check-in item and updateCheckinCount counts them
				// as done.
				task = (CheckInTask) msg.obj;
				task.refreshStatus();
				CheckInAssignee me = (CheckInAssignee)task.getActiveAssignee(DataStore.getCurrentUserId());
				if (me != null) {
					me.setStatus(8);
				}
				updateMenuState();
				refreshMemberList();						
			} else {
				Toast.makeText(getApplicationContext(), "签到失败，请重新签到\r\n"+HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 24603: // 查询签到状态
			if (loader != null) loader.hide();
			
			if (msg.arg1 == 0) {
				openLocationMap();
			} else {
				Toast.makeText(getApplicationContext(), "查询签到状态失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
			}
			break;
		
		case 8194: // 我的位置已更新
			if (msg.arg1 == 0) {
				// The user's geo is filled in only when the location lookup succeeded. A failed
				// lookup still sends the check-in below, just without a new position.
				LocationInfo myloc = (LocationInfo) msg.obj;
				
				CheckInAssignee me = (CheckInAssignee)task.getActiveAssignee(DataStore.getCurrentUserId());
				if (me != null) {
					me.setGeo(AppUtils.formatLocation(myloc));
				}
			} 
			MyApplication.getVbtsApiManager().checkInTaskChkIn(handler, 24598, task, true, null, false);
			break;

		case 24586: // 结束任务
			if (msg.arg1 == 0) {
				// Status 1 is the case updateMenuState treats as closed, leaving only the
				// statistics item.
				task.setStatus(1);
				updateMenuState();
				taskStatusView.setText(((CheckInTask)task).getStatusText(true));
			} else {
				Logger.log(Logger.levelWarn, "TaskDetailCheckinActivity", "handle TASK_CLOSE, return not RET_OK");
				Toast.makeText(getApplicationContext(), "结束任务失败\r\n"+HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
			}
	    	break;
		default:
			if (MyApplication.debugLogging) {
				Logger.log(Logger.levelWarn, "TaskDetailCheckinActivity", String.format("debug: unknown msg  0x%x.", msg.what));
			}
			break;
		}
		return true;
	}
	/**
	 * Recomputes the counts from local assignee statuses. For example, three assignees with two of
	 * them at status 8 give need 3 and done 2, which is enough for openLocationMap to pass its
	 * first check.
	 */
	void updateCheckinCount() {
		task.setNeedSum(task.assignees.size());
		task.setDoneSum(0);
		for(int i = 0; i< task.assignees.size(); i++){
			CheckInAssignee a = (CheckInAssignee)task.assignees.valueAt(i);
			if (a.getStatus() == 8)
				task.setDoneSum(task.getDoneSum()+1);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored so that the check-in dialog's inner listener can pass it to requestLocation.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail_checkin);
		// Saved state takes precedence over the intent. A missing extra falls back to 0, which
		// then normally fails the DataStore lookup and finishes the activity.
		if (savedInstanceState != null){
			outtingId = savedInstanceState.getInt("INTENT_PARAM_HDID");
			taskId = savedInstanceState.getInt("INTENT_PARAM_TASKID");			
		}else{
			if(getIntent()==null){
				Logger.log(Logger.levelWarn, "TaskDetailCheckInActivity", "onCreate() no outtingId and taskId");
				finish();
				return;
			}
			outtingId = getIntent().getIntExtra("INTENT_PARAM_HDID", 0);
			taskId = getIntent().getIntExtra("INTENT_PARAM_TASKID", 0);
		}

		// Both the task and its outing must be present in DataStore; otherwise the activity
		// finishes before any view is set up.
		task = (CheckInTask)DataStore.getActivityItem(outtingId, taskId);
		if(task == null){
			Logger.log(Logger.levelWarn, "TaskDetailCheckinActivity", "onCreate() invalid task.");
			finish();
			return;			
		}
		
		if (DataStore.activities.get(outtingId)==null) {
			Logger.log(Logger.levelWarn, "TaskDetailCheckinActivity", "onCreate() invalid outting "+outtingId);
			finish();
			return;
		}
		 
		// The home button uses a custom back icon, and android.R.id.home in onOptionsItemSelected
		// finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.back_small_grey);
		setTitle(((Outting) DataStore.activities.get(outtingId)).getTitle());
		
		actionBar = getSupportActionBar();
		actionBar.show();

		taskNameView    = (TextView) findViewById(R.id.taskname); 
		taskStatusView  = (TextView) findViewById(R.id.taskstatus);
		priorityView    = (ImageView)findViewById(R.id.ivtaskpriority); 
		taskEndView     = (TextView) findViewById(R.id.taskendvalue);
		taskDescView    = (TextView) findViewById(R.id.taskdesc);
		memberGrid      = (GridView) findViewById(R.id.gridview);
		locationRow     = findViewById(R.id.rllocation);
		locationView    = (TextView) findViewById(R.id.tvtasklocation);
		locationIconView= (ImageView)findViewById(R.id.ivtasklocation);

		taskNameView.setText(task.title);
		taskStatusView.setText(((CheckInTask)task).getStatusText(true));
		taskDescView.setText(task.description);
		
		// A priority outside 0 to 2 leaves the image as the layout defines it.
		switch (task.priority) {
		case 0: priorityView.setImageResource(R.drawable.prioritylow); break;
		case 1: priorityView.setImageResource(R.drawable.prioritymedium); break;
		case 2: priorityView.setImageResource(R.drawable.priorityhigh); break;
		}
		
		if (task.dueDate == null) {
			taskEndView.setText("未设定" );
		} else {
			taskEndView.setText(AppUtils.formatDateTime(task.dueDate));
		}
		
		// 所在区域。
		if (task.location == null || task.location.length() == 0) {
			locationRow.setVisibility(View.GONE);
		} else {
			// The row is clickable only when the task has a non-empty location, which is parsed to
			// get the address shown here.
			locationRow.setClickable(true);
			locationRow.setOnClickListener(this);
			locationView.setText(AppUtils.parseLocation(task.location).address);
		}

		// gridview
		memberGrid.setVisibility(View.VISIBLE);
		// The adapter receives the due date, which may be null, along with the context.
		memberAdapter = new CheckInResultAdapter(this, task.dueDate);
		memberGrid.setOnItemClickListener(this);
		memberGrid.setAdapter(memberAdapter);
		
		AppUtils.disableMenuKey(this);		
		
		// This runs before the first grid fill, so the grid shows the task as it stands after the
		// join call.
		startTaskIfNeeded();
		refreshMemberList();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match the intent extras, so onCreate can read either source the same way.
		outState.putInt("INTENT_PARAM_HDID", outtingId);
		outState.putInt("INTENT_PARAM_TASKID", taskId);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
				case R.id.rllocation: // 打开地图
					Intent intent = new Intent(this, BaiduMapActivity.class);
					intent.putExtra("INTENT_PARAM_HDID", task.outingId);
					intent.putExtra("INTENT_PARAM_TASKID", task.getTaskId());
					intent.putExtra("INTENT_PARAM_ACTION", 2);
					startActivity(intent);
					break;

			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back and home open the outing's tab screen on tab 2 instead of finishing this activity.
		// Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK ||
			keyCode == KeyEvent.KEYCODE_HOME) {

			Intent intent = new Intent(this, InHuodongTabActivity.class);
			intent.putExtra("huodong_id", outtingId);
			intent.putExtra("tabId", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.no_anim,
					R.anim.slide_out_to_right);

			return true;
		}

		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home: // back
			finish();
			return true;

		case R.id.taskcomit: {
			Assignee me = task.getActiveAssignee(DataStore.getCurrentUserId());
			
			// Only an active assignee who is not yet at status 8 is asked to confirm. Every other
			// case, including a null assignee, gets the "already checked in" dialog.
			if (me != null && me.getStatus() != 8 ) {
				String str = String.format("签到后不能重复签到。\r\n确定现在签到？");
				new AlertDialog.Builder(this)
				.setTitle("签到")
				.setIcon(R.drawable.errorreminder)
				.setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming starts the location lookup; its 8194 reply triggers the
						// actual check-in request.
						loader.show();
						AppUtils.requestLocation(context, handler, 8194);
					}
				})
				.setNegativeButton("取消", null)
				.show();
			} else {
				new AlertDialog.Builder(this)
					.setTitle("不能重复签到")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("已经签到，无需重复")
					.setPositiveButton("确定", null)
					.show();
			}
			return true;
		}
			
		// 查签到
		case R.id.taskstatistics:
			// For a task held on the server, the status is refreshed first and the map opens from
			// the 24603 reply. A local-only task has its counts rebuilt from assignee statuses
			// instead.
			if (task.isOnServer()) {
				// 发消息，确保数据fresh再打开地图
				MyApplication.getVbtsApiManager().checkInTaskStatus(handler, 24603, task, false, null, false);
				loader.show();
			} else {
				updateCheckinCount();
				openLocationMap();
			}
			
			return true;
		case R.id.taskassign: {
			Intent intent = new Intent(this, SelectPengyouPopupActivity.class);
			// The current assignee ids are passed as the preselection. The picker's result returns
			// to onActivityResult under request code 5120.
			intent.putExtra("INTENT_PARAM_SELECTED_LIST", task.getAssigneeIdsByFlag(255));
			intent.putExtra("INTENT_PARAM_INCLUDE_ME", true);
			intent.putExtra("INTENT_PARAM_HDID", task.outingId);
			startActivityForResult(intent, 5120);
			return true; 
		}
		
		case R.id.taskclose: {
			String str = String.format("结束任务后，其他成员将无法签到。\r\n确定结束？");
			new AlertDialog.Builder(this)
			.setTitle("结束任务")
			.setIcon(R.drawable.errorreminder)
			.setMessage(str)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No loader is shown for closing; the 24586 reply updates the status text and
					// the menu.
					MyApplication.getVbtsApiManager().closeTask(handler, 24586, task, true, null, false);
				}
			})
			.setNegativeButton("取消", null)
			.show();
			return true;
		}
		
		default:
			break;
		}
		
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.task_detail, menu);
		// The items are cached for updateMenuState. The refuse item is always hidden.
		checkinItem = (MenuItem) menu.findItem(R.id.taskcomit);
		statisticsItem = menu.findItem(R.id.taskstatistics);
		assignItem = (MenuItem) menu.findItem(R.id.taskassign);
		refuseItem = (MenuItem) menu.findItem(R.id.refuse);
		closeItem = menu.findItem(R.id.taskclose);
		checkinItem.setIcon(R.drawable.menu_checkintask_checkin);
		statisticsItem.setIcon(R.drawable.menu_checkintask_summary);
		assignItem.setIcon(R.drawable.menu_task_assign);
		refuseItem.setVisible(false);
		closeItem.setIcon(R.drawable.menu_task_close);
		checkinItem.setTitle("签到");
		statisticsItem.setTitle("查询分布");
		assignItem.setTitle("分派任务");
		closeItem.setTitle("结束任务");
		
		// Now that the items exist, the layout can match the task state that was loaded in
		// onCreate.
		updateMenuState();
		return true;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择成员后分派任务
		if (requestCode == 5120) {
			if (resultCode == RESULT_OK) {
				// Each newly selected id is passed to getCheckInAssignee, and each unselected id
				// is removed from the task, before a single assign request is sent.
				int[] selectedIds = data.getIntArrayExtra("INTENT_PARAM_NEW_SELECT");
				int count1 = 0;
				if (selectedIds != null) {
					count1 = selectedIds.length;
					for (int i=0; i<selectedIds.length; i++) {
						
						task.getCheckInAssignee(selectedIds[i]);
					}
				}
				int[] unSelectedIds = data.getIntArrayExtra("INTENT_PARAM_NEW_UNSELECT");
				int count2 = 0;
				if (unSelectedIds != null ) {
					count2 = unSelectedIds.length;
					for (int i=0; i<unSelectedIds.length; i++) {
						task.removeAssignee(unSelectedIds[i]);
					}
				}
				// The request is sent only if something changed. For example, two selected and
				// zero unselected sends it, while missing or empty arrays send nothing. The 24584
				// reply refreshes the grid.
				if (count1 != 0 || count2 != 0) {
					loader.show();
					MyApplication.getVbtsApiManager().assignTask(handler, 24584, task, true, null,false);
				}
				
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Tapping any member only shows a "not supported" toast.
		CheckInAssignee item = (CheckInAssignee) memberAdapter.getItem(position);
		Toast.makeText(this, "暂不支持", Toast.LENGTH_SHORT).show();
	}
}
