/*
 * Creates or edits a check-in task that belongs to an outing. onCreate looks up the outing in
 * DataStore.activities. It then loads an existing task (action 2), restores and removes a draft,
 * or builds a new CheckInTask. Row clicks open a date-time dialog, a friend picker or a map
 * picker, and the picker results come back in onActivityResult, which updates the task's assignees
 * and location. The options menu saves a draft on Up or validates and publishes. Every handler
 * dereferences task and event without a check, so it relies on onCreate having set both.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mapapi.model.LatLng;
import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.CheckInTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.DateTimeDialog;
import com.bellenix.app.util.LocationInfo;
import com.bellenix.app.util.Logger;

public class TaskCreateCheckInActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Set when the task came from the outing's task list or from a draft, and it makes onCreate
	 * call populateFields.
	 */
	boolean editing = false;
	CheckInTask task = null;
	
	/**
	 * The outing found in onCreate. validateForm checks the end time against its start and end
	 * dates.
	 */
	Outting event;
	/* for draft operation, save or restore */
	int actionType;

	private EditText taskNameEdit;
	private EditText descEdit;
	private View needLocationLayout;
	private CheckBox needLocationCheck;
	private Spinner prioritySpinner;
	private Spinner notifySpinner;
	private TextView endTimeText;
	private TextView locationText;
	private View addFriendView;
	private TextView atSomebodyText;
	private View locationLayout;
	private ImageView locationImage;
	private View taskTimeLayout;
	
	/**
	 * The selected index becomes task.priority. The spinner is fixed at index 1 and disabled in
	 * onCreate.
	 */
	private static final String[] priorityLabels = { "低", "中", "高"};
	/**
	 * The selected index goes to setReminder, and populateFields selects it back from getReminder.
	 */
	private static final String[] notifyLabels = { "无", "铃声"};

	// Note: setSelection(int postion) can be used to choose the default
	// spinner selection

	@Override
	public void onClick(View v) {
		// Request codes 5120 (friends) and 4128 (map) must match the branches in onActivityResult.
		switch (v.getId()) {
		case R.id.rltasktime:
			// validateForm later reads endTimeText to see whether a time was chosen, and reads
			// task.getEndTime() for the range check.
			DateTime dt = task.getEndTime();
			DateTimeDialog dialog = new DateTimeDialog(this, endTimeText, dt);
			dialog.setTitle("签到截止时间");
			dialog.show();
			break;
		case R.id.addfriendtotask:
			Intent i = new Intent(TaskCreateCheckInActivity.this, SelectPengyouPopupActivity.class);
			// The current assignees are sent so the picker starts from the existing selection.
			i.putExtra("INTENT_PARAM_SELECTED_LIST", task.getAssigneeIdsByFlag(255));
			i.putExtra("INTENT_PARAM_INCLUDE_ME", true);
			i.putExtra("INTENT_PARAM_HDID", task.outingId);
			startActivityForResult(i, 5120);
			break;
		case R.id.lylocation:
			i = new Intent(TaskCreateCheckInActivity.this, BaiduMapActivity.class);
			i.putExtra("INTENT_PARAM_HDID", task.outingId);
			i.putExtra("INTENT_PARAM_TASKID", task.getTaskId());
			i.putExtra("INTENT_PARAM_ACTION", 0);
			startActivityForResult(i, 4128);
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
			break;
		case R.id.llneedlocation:
			// needLocationCheck is disabled in onCreate, so a click on this row is the only way to
			// flip the flag, and the checkbox just mirrors it.
			task.needLocation = !task.needLocation ;
			needLocationCheck.setChecked(task.needLocation);
			break;
		}
	}

	/**
	 * Copies the form into the task. With defaultValue true (publish), an empty name becomes "签到"
	 * and an empty description gets a default text. With false (draft save), empty strings are
	 * kept as they are.
	 */
	private void fillTaskFromForm(boolean defaultValue) {
		String taskName = taskNameEdit.getText().toString();
		String taskDesc = descEdit.getText().toString();
		if(defaultValue) {
			if(taskName == null || (taskName != null && taskName.length() == 0))
				taskName = "签到";
			if(taskDesc == null || (taskDesc != null && taskDesc.length() == 0))
				taskDesc = "准时到达，及时签到";
			task.getDueDate();
		}

		// The current user becomes the assigner on every save or publish.
		task.assignerId = DataStore.getCurrentUserId();
		task.title = taskName;
		task.description = taskDesc;
		task.priority = prioritySpinner.getSelectedItemPosition();
		task.setReminder(notifySpinner.getSelectedItemPosition(), false);
	}
	
	/**
	 * Only non-null fields are written back to the widgets, so empty fields of a draft leave the
	 * widgets untouched. Priority is not restored; the spinner stays at index 1.
	 */
	private void populateFields() {
		if (task.title != null)
			taskNameEdit.setText(task.title);
		if (task.description != null)
			descEdit.setText(task.description);
		if (task.dueDate != null) {
			String dateTimeStr = AppUtils.formatDateTime(task.dueDate);
			endTimeText.setText(dateTimeStr);
		}
		notifySpinner.setSelection(task.getReminder());
		needLocationCheck.setChecked(task.needLocation);
	}
	
	/**
	 * Collects every failed check into one message and shows a single dialog. For example, with no
	 * assignees and an empty time, both lines appear and the method returns false.
	 */
	boolean validateForm() {
		boolean valid = true;
		
		String errMessage = "";
		int assigneeCount = task.getAssigneeCount();
		
		if(assigneeCount == 0) {
			errMessage += "没有选定签到者\r\n";
			valid = false;
		}
		String endTime = endTimeText.getText().toString();
		if(endTime == null || (endTime != null && endTime.length() ==0)) {
			errMessage += "没有签到时间\r\n";
			valid = false;
		} else {
			// A null start or end date skips that bound. Because of the else-if, an end time
			// before the start never reaches the after-end check.
			if (event.startDate != null
					&& task.getEndTime().before(event.startDate)) {
				errMessage += "签到时间早于活动开始时间\r\n";
				valid = false;
			} else if (event.endDate != null
					&& task.getEndTime().after(event.endDate)) {
				errMessage += "签到时间晚于活动结束时间\r\n";
				valid = false;
			}
		}

		if(!valid) {
			AlertDialog.Builder tet = new AlertDialog.Builder(this);
			tet.setTitle("签到任务创建错误")
			.setIcon(R.drawable.errorreminder)
			.setMessage(errMessage)
			.setPositiveButton("确定", null)
			.show();
		}
			
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and the task stays unchanged.
		if (resultCode == BaseActivity.RESULT_OK) {
			if (requestCode == 5120) {
				int[] ids;
				// The picker returns deltas, not a full list: new ids are added and unselected ids
				// are removed from the task's existing assignees.
				ids = data.getIntArrayExtra("INTENT_PARAM_NEW_SELECT");
				if (ids != null) {
					for (int i = 0; i < ids.length; i++)
						task.getCheckInAssignee(ids[i]);
				}
				ids = data.getIntArrayExtra("INTENT_PARAM_NEW_UNSELECT");
				if (ids != null) {
					for (int i = 0; i < ids.length; i++)
						task.removeAssignee(ids[i]);
				}
				// 0: nobody selected, -1: everybody selected, otherwise the number selected
				int allSelectType = data.getIntExtra("INTENT_PARAM_ALL_SELECTED", -2);
				// Any value other than 0 or -1 is shown as a count. For example, 3 gives "已经选择3人".
				if(allSelectType == 0)
					atSomebodyText.setText("选择签到人员");
				else if(allSelectType == -1)
					atSomebodyText.setText("已选全体人员");
				else
					atSomebodyText.setText(String.format("已经选择%d人", allSelectType));
			
			} else if (requestCode == 4128) {
				// The map picker returns a snapshot as bytes, which is decoded and shown in place
				// of the hidden image.
				byte[] bis = data.getByteArrayExtra("mapPic");
				Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
				locationImage.setImageBitmap(bitmap);
				locationImage.setVisibility(View.VISIBLE);
				locationText.setText(data.getStringExtra("INTENT_PARAM_ADDRESS"));

				LocationInfo locationInfo = new LocationInfo();
				locationInfo.address = data
						.getStringExtra("INTENT_PARAM_ADDRESS");
				// A missing coordinate defaults to -1.
				locationInfo.latLng = new LatLng(data.getDoubleExtra(
						"INTENT_PARAM_LATITUDE", -1),
						data.getDoubleExtra(
								"INTENT_PARAM_LONGITUDE", -1));
				// The task stores the location only as the string built by
				// AppUtils.formatLocation.
				task.location = AppUtils.formatLocation(locationInfo);
			}
		}
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		// Action 2 edits an existing task. Action 1 is the value for which the menu saves drafts
		// and publishes.
		actionType = getIntent().getIntExtra("INTENT_PARAM_ACTION", -1);
		int activityId = getIntent().getIntExtra("INTENT_PARAM_HDID", 0);
		// A missing HDID gives 0, and an id of 0 or an unknown outing finishes the activity before
		// any view is set up.
		event = (Outting) DataStore.activities.get(activityId);

		if(activityId != 0 && event != null) {
			int taskId = getIntent().getIntExtra("INTENT_PARAM_TASKID", 0);
			if(actionType == 2) {
				setTitle("编辑签到任务");
				if(taskId != 0 && event.getTask(taskId) != null) {
					task = (CheckInTask) event.getTask(taskId);
					editing = true;
				} else {
					Logger.log(Logger.logTag, "TaskCreateCheckInActivity", "faided to get the task to update.");
					finish();
					return;
				}
			} else {
				setTitle("创建签到任务");
				if(taskId != 0 && event.getDraftTask(taskId) != null) {
					task = (CheckInTask) event.getDraftTask(taskId);
					editing = true;
					// Opening a draft removes it from the draft store. Pressing Up with action 1
					// puts it back through putDraftTask.
					event.removeDraftTask(taskId);
				} else
					task = new CheckInTask(activityId);
			}
		} else {
			Logger.log(Logger.logTag, "TaskCreateCheckInActivity", "onCreate, invalid outting.");
			finish();
			return;
		}
		
		setContentView(R.layout.activity_task_create_checkin);
		
		// show the Up button in the action bar.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		taskNameEdit = (EditText) findViewById(R.id.ettaskname);
		descEdit = (EditText) findViewById(R.id.ettaskdesc);
		needLocationLayout = findViewById(R.id.llneedlocation);
		needLocationCheck = (CheckBox) findViewById(R.id.cbneedlocation);
		prioritySpinner = (Spinner) findViewById(R.id.sptaskpriority);
		notifySpinner = (Spinner) findViewById(R.id.sptasknotify);
		endTimeText = (TextView) findViewById(R.id.taskenddatetime);
		locationText = (TextView) findViewById(R.id.tvlocation);
		addFriendView = findViewById(R.id.addfriendtotask);
		atSomebodyText = (TextView) findViewById(R.id.atsomebody);

		locationLayout = findViewById(R.id.lylocation);
		locationImage = (ImageView) findViewById(R.id.ivlocation);

		taskTimeLayout = findViewById(R.id.rltasktime);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, priorityLabels);
		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prioritySpinner.setAdapter(dataAdapter);
		prioritySpinner.setOnItemSelectedListener(this);
		prioritySpinner.setSelection(1);
		// Disabled with index 1 selected, so every task this screen fills gets priority 1.
		prioritySpinner.setEnabled(false);

		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, notifyLabels);
		dataAdapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notifySpinner.setAdapter(dataAdapter1);
		notifySpinner.setOnItemSelectedListener(this);
		notifySpinner.setSelection(0);

		taskTimeLayout.setClickable(true);
		taskTimeLayout.setOnClickListener(this);
		needLocationLayout.setClickable(true);
		needLocationLayout.setOnClickListener(this);
		locationLayout.setClickable(true);
		locationLayout.setOnClickListener(this);
		addFriendView.setClickable(true);
		addFriendView.setOnClickListener(this);

		// Called with the current user's id each time the screen opens, the same call that
		// onActivityResult makes for newly selected ids.
		task.getCheckInAssignee(DataStore.getCurrentUserId());

		needLocationCheck.setChecked(task.needLocation);
		needLocationCheck.setEnabled(false);
		
		// New tasks keep the widget defaults, while existing tasks and drafts get their stored
		// values.
		if(editing)
			populateFields();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.task_create, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Only shows a toast and then falls through to finish(), so form changes are not stored.
		case R.id.cancel:
			Toast.makeText(this, "放弃", Toast.LENGTH_SHORT).show();
			break;
		case android.R.id.home:
			// Only action 1 saves a draft on Up. Other actions just close the screen.
			if(actionType == 1) {
				fillTaskFromForm(false);
				event.putDraftTask(task);
				Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.publish:
			// Returning without finish() keeps the screen open so the user can correct the fields
			// reported in the dialog.
			if(!validateForm())
				return true;
			// With any action other than 1, publish validates and then closes without sending
			// anything.
			if(actionType == 1) {
				MyApplication.getInstance().showTaskList();
				fillTaskFromForm(true);
				
				// The request is sent with the task list screen's handler. If that handler is
				// null, nothing is sent and no RESULT_OK is set, but the screen still closes.
				Handler h = MyApplication.getHandler2("TaskListActivity");
				if(h != null) {
					task.setStatus(0);
					// Status 0 is set just before the call, and 24583 is passed with the handler
					// as the message code.
					MyApplication.getVbtsApiManager().createCheckInTask(h, 24583, task, true, null, false);
					setResult(RESULT_OK, null);
				}
			}
			break;
		default:
			break;
		}
		// Every branch except failed validation ends the screen here.
		finish();
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
