/*
 * Lets the user create or edit a reminder task that belongs to an outing. onCreate resolves the
 * outing and then the task from intent extras: an existing task when action is 2, otherwise a
 * saved draft or a new CommonTask. It then binds the description field, priority and reminder
 * spinners, a due-time label and a friend picker. Picker results change the task's assignees
 * through onActivityResult. The action bar decides the ending: home saves a draft for action 1,
 * and publish validates the form, copies it into the task and passes the task to the API manager.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.DateTimeDialog;
import com.bellenix.app.util.Logger;

public class TaskCreateCommonActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener
{
	/**
	 * Outting found in DataStore.activities from the INTENT_PARAM_HDID extra; onCreate finishes
	 * early if it is absent, so later code can rely on it being set.
	 */
	Outting session;
	/**
	 * From INTENT_PARAM_ACTION, defaulting to -1; 2 loads an existing task, and only 1 lets home
	 * save a draft or publish send the task.
	 */
	int action;
	
	private EditText descEdit;
	
	private TextView endTimeView;
	private View addFriendView;
	private TextView friendsView;

	/**
	 * Set when the task came from the outing or from a draft, so onCreate copies its stored values
	 * into the form.
	 */
	boolean editing = false;
	CommonTask task = null;
	
	/**
	 * Positions in these arrays are the values stored: the notify position goes to setReminder and
	 * the priority position goes to task.priority, so reordering them changes saved data.
	 */
	private static final String[] notifyNames = {"无", "铃声"};
	private static final String[] priorityNames = {"低", "中", "高"};
	private Spinner prioritySpinner;
	private Spinner notifySpinner;

	/**
	 * Copies the form into the task; the due date is not set here.
	 */
	private void fillTask(boolean publish)
	{
		if (publish)
		{
			DateTime end = task.getDueDate();
		}
		task.assignerId = DataStore.getCurrentUserId();
		task.title = "提醒";
		task.description = descEdit.getText().toString();
		task.priority = prioritySpinner.getSelectedItemPosition();
		// Stores the spinner position as the reminder setting, for example 1 for the second entry.
		task.setReminder(notifySpinner.getSelectedItemPosition(), false);
	}
	
	/**
	 * Must run after the spinners get adapters and their default selection of 1, so a stored value
	 * replaces the default.
	 */
	private void populateForm()
	{
		if (task.description != null)
			descEdit.setText(task.description);
		if (task.dueDate != null)
			endTimeView.setText(AppUtils.formatDateTime(task.dueDate));
		prioritySpinner.setSelection(task.priority);
		notifySpinner.setSelection(task.getReminder());

	}
	
	/**
	 * Collects every failing reason before showing a single dialog; with no assignees and an empty
	 * description the dialog lists both lines and false is returned.
	 */
	boolean validateInput()
	{
		boolean b = true;

		String reason = "";

		if (task.getAssigneeCount() == 0)
		{
			reason += "没有选定被提醒人员\r\n";
			b = false;
		}
		// Rejects an empty due-time label.
		if (endTimeView.getText().toString() == null || endTimeView.getText().toString().length() == 0)
		{
			reason += "没有提醒开始时间\r\n";
			b = false;
		}
		else
		{
			// Both time checks run only when the outing has an end date, and a due time after that
			// end reports only that reason.
			if (session.endDate != null)
			{
				if (task.getDueDate().after(session.endDate))
				{
					reason += "提醒不能晚于活动结束\r\n";
					b = false;
				}
				else if (task.getDueDate().before(DateTime.now()))
				{
					reason += "提醒不能早于当前时间\r\n";
					b = false;
				}

			}
		}

		if (descEdit.getText().toString() == null || descEdit.getText().toString().length() == 0)
		{
			reason += "没有提醒留言\r\n";
			b = false;
		}

		if (!b)
		{
			new AlertDialog.Builder(this)
			.setTitle("提醒任务创建错误")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(reason)
			.setPositiveButton("确定", null)
			.show();
		}

		return b;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 5120 is the request code that onClick uses to start the friend picker.
		if (requestCode == 5120)
		{
            if(resultCode == RESULT_OK)
            {
            	// Each newly selected friend id is added as an assignee through
            	// getOrCreateAssignee.
            	int[] newSelects = data.getIntArrayExtra("INTENT_PARAM_NEW_SELECT");
            	if (newSelects != null)
            	{
                	for (int j = 0; j < newSelects.length; j++)
                	{
                		task.getOrCreateAssignee(newSelects[j]);
            		}
            	}            	

                int unselect[] = data.getIntArrayExtra("INTENT_PARAM_NEW_UNSELECT");
                if (unselect != null)
                {
                	for (int j = 0; j < unselect.length; j++)
                	{
                		task.getAssignee(unselect[j]);
                	}
                }
                
                // The label reads the total from the picker: 0 shows the prompt, -1 means
                // everyone, and any other value is shown as a count, so 3 shows three selected.
                int all = data.getIntExtra("INTENT_PARAM_ALL_SELECTED", -2);
                if (all == 0)
                	friendsView.setText("选择被提醒人员");
                else if (all == -1)
                	friendsView.setText("已选全体人员");
                else
                	friendsView.setText(String.format("已经选择%d人", all));
            }
            
		}
	}


	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.taskenddatetime:
			DateTime notifyTime = task.getDueDate();
			// The dialog gets the label and the task's current due date, so it opens at the stored
			// time.
			DateTimeDialog dialog = new DateTimeDialog(this, endTimeView, notifyTime);
			dialog.setTitle("提醒开始时间");
			dialog.show();
			break;
		case R.id.addfriendtotask:
			Intent intent = new Intent(this, SelectPengyouPopupActivity.class);
            // Passes the assignee ids filtered by flag 255 and the outing id, so the picker can
            // mark who is already chosen.
            intent.putExtra("INTENT_PARAM_SELECTED_LIST", task.getAssigneeIdsByFlag(255));
            intent.putExtra("INTENT_PARAM_INCLUDE_ME", true);
            intent.putExtra("INTENT_PARAM_HDID", task.outingId);
			
			startActivityForResult(intent, 5120);
			
			break;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		action = getIntent().getIntExtra("INTENT_PARAM_ACTION", -1);
		int sessionId = getIntent().getIntExtra("INTENT_PARAM_HDID", 0);

		// The lookup runs before the id check, so a missing outing and an id of 0 both end in
		// finish.
		session = (Outting) DataStore.activities.get(sessionId);
		
		if (sessionId == 0 || session == null)
		{
			Logger.log(Logger.levelWarn, "TaskCreateCommonActivity", "onCreate, invalid outting.");
			finish();
			return;
		}
		
		int taskId = getIntent().getIntExtra("INTENT_PARAM_TASKID", 0);
		if (action == 2)
		{
			setTitle("编辑提醒任务");
			if (taskId == 0 || session.getTask(taskId) == null)
			{
				// problem, can't find the item.
				Logger.log(Logger.levelWarn, "TaskCreateCommonActivity", "faided to get the task to update.");
				finish();
				return;
			}
			
			task = (CommonTask) session.getTask(taskId);
	        editing = true;

		}
		else
		{
			setTitle("创建提醒任务");
			// A draft is removed from the outing's draft store while it is edited; home with
			// action 1 stores it again through putDraftTask.
			if (taskId != 0 && session.getDraftTask(taskId) != null)
			{
				task = (CommonTask) session.getDraftTask(taskId);
				editing = true;				

				session.removeDraftTask(taskId);
			}
			else
			{
				task = new CommonTask(sessionId);
			}
		}
		
		setContentView(R.layout.activity_task_create_common);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		descEdit = (EditText) findViewById(R.id.ettaskdesc);
		prioritySpinner = (Spinner) findViewById(R.id.sptaskpriority);
		notifySpinner = (Spinner) findViewById(R.id.sptasknotify);
		
		endTimeView = (TextView) findViewById(R.id.taskenddatetime);
		addFriendView = findViewById(R.id.addfriendtotask);
		friendsView = (TextView) findViewById(R.id.atsomebody);

		ArrayAdapter<String> a = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, priorityNames);
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prioritySpinner.setAdapter(a);
		prioritySpinner.setOnItemSelectedListener(this);
		prioritySpinner.setSelection(1);

		a = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, notifyNames);
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notifySpinner.setAdapter(a);
		notifySpinner.setOnItemSelectedListener(this);
		notifySpinner.setSelection(1);
		
		endTimeView.setClickable(true);
		endTimeView.setOnClickListener(this);
		addFriendView.setClickable(true);
		addFriendView.setOnClickListener(this);
		// Runs for new, draft and edited tasks alike, before populateForm.
		task.getOrCreateAssignee(DataStore.getCurrentUserId());
		
		if (editing)
		{
			populateForm();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.task_create, menu);
		return true;
	}
	


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		int id2 = parent.getId();
		switch(id2)
		{
		case R.id.sptaskpriority:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.cancel:
				Toast.makeText(this, "放弃", Toast.LENGTH_SHORT).show();
				break;
			case android.R.id.home:
				// A draft is saved only on create; for other actions home just finishes below.
				if (action == 1)
				{
					fillTask(false);
					session.putDraftTask(task);
					Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.publish:
				// Publish sends the task only when validation passes and action is 1; otherwise it
				// finishes without sending.
				if (validateInput())
				{
					if (action == 1)
					{
						MyApplication app = MyApplication.getInstance();
						app.showTaskList();

						fillTask(true);
				        // The task is sent only if a handler registered as TaskListActivity
				        // exists; the list is shown first, which may create it.
				        Handler h = MyApplication.getHandler2("TaskListActivity");
				        
						if (h != null)
						{
							task.setStatus(0);
							
							// Status is set to 0 before sending, and RESULT_OK is set only when
							// the call was made.
							MyApplication.getVbtsApiManager().createCommonTask(h, 24583, task, true, null, false);
							setResult(RESULT_OK, null);
						}
					}
				}
				else
				{
					// Returning here skips finish, so the form stays open after the error dialog.
					return true;
				}
				break;
		}

		// Reached by every handled item, including cancel and unknown ids, so each one closes the
		// activity.
		finish();
		return true;
	}
	
	
	
	
	
	
}
