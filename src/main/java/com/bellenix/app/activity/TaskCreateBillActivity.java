/*
 * Runs a form to create or edit a bill task inside an outting. onCreate looks up the outting by
 * INTENT_PARAM_HDID and finishes if it is absent. With action 2 it loads an existing task to edit.
 * With other actions it takes over a draft stored under the task id, or starts a new BillTask.
 * Only with action 1 does the options menu save a draft (home) or publish through
 * TaskListActivity's handler. Every menu item then finishes the activity.
 */
package com.bellenix.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.BillTask;
import com.bellenix.app.util.Logger;

public class TaskCreateBillActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Each label's index doubles as the priority value: fillFields selects bill.priority, and
	 * saveFormToBill stores the selected position. Priorities outside 0 to 2 therefore have no
	 * label.
	 */
	private static final String[] priorityLabels = { "低", "中", "高" };

	Handler handler = new Handler(this);

	boolean isEditing = false;
	BillTask bill = null;
	private int hdId;
	private Outting hdSession;

	int action;

	@Override
	public boolean handleMessage(Message message) {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	private EditText descriptionInput;
	private Spinner prioritySpinner;

	private void fillFields() {
		prioritySpinner.setSelection(bill.priority);
		descriptionInput.setText(bill.description);
	}

	/**
	 * userPressedMenu is true only on publish. An empty description is then replaced with a fixed
	 * default text, while a draft saved through home keeps it empty.
	 */
	private void saveFormToBill(boolean userPressedMenu) {

		String descrip = descriptionInput.getText().toString();
		if (userPressedMenu && (descrip == null || (descrip != null && descrip.length() == 0))) {
			descrip = "有花销，记一笔";
		}
		bill.title = "记账";
		bill.priority = prioritySpinner.getSelectedItemPosition();
		bill.description = descrip;
		bill.assignerId = DataStore.getCurrentUserId();
		// The assignees are emptied before getBillAssignee is called once for each member key of
		// the outting.
		if (bill.assignees.size() != 0)
			bill.assignees.clear();
		for (int i = 0; i < hdSession.people.members.size(); ++i) {
			bill.getBillAssignee(hdSession.people.members.keyAt(i));
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the extra, action is -1. Only 1 enables saving and publishing, and 2 selects
		// editing.
		action = this.getIntent().getIntExtra("INTENT_PARAM_ACTION", -1);
		hdId = this.getIntent().getIntExtra("INTENT_PARAM_HDID", 0);
		hdSession = (Outting) DataStore.activities.get(hdId);
		// Returning right after finish keeps the rest of onCreate from using a null hdSession.
		if (hdId == 0 || hdSession == null) {
			Logger.log(Logger.levelWarn, "TaskCreateBillActivity", "onCreate, invalid outting.");
			finish();
			return;
		}
		int taskId = this.getIntent().getIntExtra("INTENT_PARAM_TASKID", 0);

		if (action == 2) {
			this.setTitle("编辑记账任务");
			// If the task is missing, finish is called but onCreate keeps going with isEditing
			// still false, so fillFields is not reached.
			if (taskId == 0 || hdSession.getTask(taskId) == null) {
				Logger.log(Logger.levelWarn, "TaskCreateBillActivity", "faided to get the task to update.");
				finish();
			} else {
				bill = (BillTask) hdSession.getTask(taskId);
				isEditing = true;
			}
		} else {
			this.setTitle("创建记账任务");
			if (taskId == 0 || (hdSession.getDraftTask(taskId)) == null) {
				bill = new BillTask(hdId);
			} else {
				bill = (BillTask) hdSession.getDraftTask(taskId);
				isEditing = true;
				// A loaded draft is taken out of the outting. Pressing home with action 1 stores
				// it again through putDraftTask.
				hdSession.removeDraftTask(taskId);
			}
		}

		setContentView(R.layout.activity_task_create_bill);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		descriptionInput = (EditText) this.findViewById(R.id.ettaskdesc);

		prioritySpinner = (Spinner) findViewById(R.id.sptaskpriority);
		ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, priorityLabels);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prioritySpinner.setAdapter(spinnerAdapter);
		prioritySpinner.setOnItemSelectedListener(this);
		// The spinner starts at index 0 and is disabled. When editing, fillFields runs afterwards
		// and may select bill.priority.
		prioritySpinner.setSelection(0);
		prioritySpinner.setEnabled(false);

		if (isEditing) {
			fillFields();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getSupportMenuInflater().inflate(R.menu.task_create, menu);
		return true;
	}

	@Override
	public void onItemSelected(AdapterView parent, android.view.View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.sptaskpriority:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home saves a draft only for action 1. With other actions it just closes without
			// saving.
			if (action == 1) {
				saveFormToBill(false);
				hdSession.putDraftTask(bill);
				Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.publish:
			if (action == 1) {
				MyApplication.getInstance().showTaskList();
				saveFormToBill(true);
				// showTaskList runs first. If TaskListActivity has no registered handler, nothing
				// is sent and no result is set. Otherwise the bill gets status 0 and
				// createBillTask replies to that handler with 24583.
				Handler listHandler = MyApplication.getHandler2("TaskListActivity");
				if (listHandler != null) {
					bill.setStatus(0);
					MyApplication.getVbtsApiManager().createBillTask(listHandler, 24583,
							bill, true, null, false);
					this.setResult(Activity.RESULT_OK, null);
				}
			}
			break;
		case R.id.cancel:
			Toast.makeText(this, "放弃", Toast.LENGTH_SHORT).show();
			break;
		}
		// Runs for every menu item, including ones not handled above.
		this.finish();
		return true;
	}

}
