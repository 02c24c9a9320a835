/*
 * An Android screen for creating or editing a vote task that belongs to an outing looked up in
 * DataStore.activities. onCreate reads the outing and task from intent extras: action 2 loads a
 * published task, and any other action resumes a draft or starts a new task. It then wires the
 * spinners and the clickable views, and fills the form when an existing task was loaded. Vote
 * options are rows created at runtime and inserted before addItemView inside itemContainer; each
 * row's views are found again by child position. The menu handler runs validate, then collectTask,
 * to copy the form into the task before it is sent or kept as a draft.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.VoteItem;
import com.bellenix.app.noneui.task.VoteTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.DateTimeDialog;
import com.bellenix.app.util.DensityUtil2;
import com.bellenix.app.util.Logger;

public class TaskCreateVoteActivity extends BaseActivity
	implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private static final String[] notifyOptions = {"无", "铃声"};
	private static final String[] voteTypeOptions = {"多选", "单选"};
	
	/**
	 * The text of the option label "A. ", "B. ", "C. ", ...
	 * @param id The index of the option, 0 for the first option
	 * @return The option label
	 */
	public static String optionLabel(int id) {
		// id+'A' is an int code point that %c formats as a character, so 0 gives "A. " and 2 gives
		// "C. "; index 26 gives "[. ".
		return String.format("%c. ", id+'A');
	}
	/**
	 * Request code for the people picker; onActivityResult handles only results that carry this
	 * code.
	 */
	private static final int REQUEST_SELECT_PEOPLE = 0x1400;
	private Spinner notifySpinner;
	private Spinner voteTypeSpinner;
	private EditText descriptionEdit;
	private TextView startTimeView;
	private TextView endTimeView;
	private View addFriendView;
	private TextView selectedCountView;
	
	/**
	 * Option rows are inserted just before addItemView, so a row's child index equals its option
	 * index; validate and collectTask treat every child except the last as an option row.
	 */
	LinearLayout itemContainer;
	private View addItemView;
	
	Outting group;	
	/**
	 * Read from INTENT_PARAM_ACTION with a default of -1; 2 selects the edit path, and only 1 lets
	 * the menu publish or save a draft.
	 */
	int action;
	
	/**
	 * Set when the task came from a draft or from the outing's task list, so that fillViews
	 * restores its fields.
	 */
	boolean isEditing = false;

	VoteTask task = null;
	
	/**
	 * Each row's view ids are base plus row index, so RelativeLayout rules can point at siblings
	 * in the same row; row 1 gets label 0x0501, edit 0x1001 and delete 0x2001.
	 */
	final int editIdBase = 0x1000;
	final int titleIdBase = 0x0500;
	final int deleteIdBase = 0x2000;
	
	/**
	 * Index in the relative-layout for the title, starts from 0.
	 */
	int textChildIndex = 0;
	/**
	 * Index in the relative-layout for the edit box, starts from 0.
	 */
	int editChildIndex = 0;
	/**
	 * Index in the relative-layout for the delete button, starts from 0.
	 */
	int deleteChildIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		action  = intent.getIntExtra("INTENT_PARAM_ACTION", -1);
		// 0 is the default when the extra is missing, and that case is rejected together with an
		// unknown outing.
		int hdId = intent.getIntExtra("INTENT_PARAM_HDID", 0);
		group = (Outting) DataStore.activities.get(hdId);
		if (hdId == 0 || group == null) {
			Logger.log(Logger.logTag, "TaskCreateVoteActivity", "onCreate, invalid outting.");
			finish();
			return;
		}
		if (action != 2) {
			setTitle("创建投票任务");
			int tId = intent.getIntExtra("INTENT_PARAM_TASKID", 0);
			// The draft is removed from the outing while it is being edited; it goes back only
			// through putDraftTask when Home is pressed with action 1.
			if (tId != 0 && group.getDraftTask(tId) != null) {
				task = (VoteTask)group.getDraftTask(tId);
				isEditing = true;
				group.removeDraftTask(tId);
			} else {
				task = new VoteTask(hdId);
			}
		} else {
			setTitle("编辑投票任务");
			int tId = intent.getIntExtra("INTENT_PARAM_TASKID", 0);
			if (tId != 0 && group.getTask(tId) != null) {
				task = (VoteTask)group.getTask(tId);
				isEditing = true;
			} else {
				Logger.log(Logger.logTag, "TaskCreateVoteActivity", "faided to get the task to update.");
				finish();
				return;
			}
		}
		setContentView(R.layout.activity_task_create_vote);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
				
		notifySpinner = (Spinner)findViewById(R.id.sptasknotify);
		voteTypeSpinner = (Spinner)findViewById(R.id.sptaskvotetype);
		descriptionEdit = (EditText)findViewById(R.id.ettaskdesc);
		startTimeView = (TextView)findViewById(R.id.taskstartdatetime);
		endTimeView = (TextView)findViewById(R.id.taskenddatetime);
		addFriendView = findViewById(R.id.addfriendtotask);
		selectedCountView = (TextView)findViewById(R.id.atsomebody);
		
		itemContainer = (LinearLayout)findViewById(R.id.ly_zidingyi);
		addItemView = findViewById(R.id.addtaskitem);
		
		ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, voteTypeOptions);          
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		voteTypeSpinner.setAdapter(arr_adapter);
		voteTypeSpinner.setOnItemSelectedListener(this);
		voteTypeSpinner.setSelection(0);
		// The vote type is fixed at the first option and cannot be changed by the user.
		voteTypeSpinner.setEnabled(false);

		arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, notifyOptions);          
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notifySpinner.setAdapter(arr_adapter);
		notifySpinner.setOnItemSelectedListener(this);
		notifySpinner.setSelection(0);
		
		startTimeView.setClickable(true);
		startTimeView.setOnClickListener(this);
		endTimeView.setClickable(true);
		endTimeView.setOnClickListener(this);
		addFriendView.setClickable(true);
		addFriendView.setOnClickListener(this);
		addItemView.setClickable(true);
		addItemView.setOnClickListener(this);
		
		// Shows the task's default start time only when no start date is set; otherwise fillViews
		// writes the stored start date.
		if (task.startDate == null) {
			DateTime dt = task.getStartTime();
			startTimeView.setText(AppUtils.formatDateTime(dt));
		}
		// Registers the current user as an assignee before any selection is made in the people
		// picker.
		task.getOrCreateAssignee(DataStore.getCurrentUserId());
		if (isEditing) fillViews();
		onOptionsChanged();
	}

	private void addOption(String text) {
		// The add-item view sits after every existing row, so its position equals the row count;
		// with two rows it is at 2, and the new row is labelled "C. ".
		int index = itemContainer.indexOfChild(addItemView);
		
		int margin_5 = DensityUtil2.dipToPx(5.0F);
		int margin_2 = DensityUtil2.dipToPx(2.0F);
		
		RelativeLayout itemview = new RelativeLayout(this);
		RelativeLayout.LayoutParams lytparm = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lytparm.setMargins(margin_5, 0, margin_5, 0);
		itemview.setLayoutParams(lytparm);		

		// These indices follow the order of addView below (label 0, delete 1, edit 2), and
		// getOptionLabel and getOptionText depend on that order.
		textChildIndex = 0;
		TextView labeltv = new TextView(this);
		labeltv.setText(optionLabel(index));
		labeltv.setId(index + titleIdBase);
		
		RelativeLayout.LayoutParams rlytparm = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		rlytparm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlytparm.setMargins(margin_5, 0, 0, 0);
		rlytparm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		itemview.addView(labeltv, rlytparm);

		deleteChildIndex = 1;
		ImageView delbtn = new ImageView(this);
		delbtn.setImageResource(R.drawable.delete);
		delbtn.setId(index + deleteIdBase);
		rlytparm = new RelativeLayout.LayoutParams(margin_5*5, margin_5*5);
		rlytparm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlytparm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		itemview.addView(delbtn, rlytparm);
		delbtn.setOnClickListener(new DeleteVoteItemListener(this));
		
		editChildIndex = 2;
		EditText itemtext = new EditText(this);
		itemtext.setHint("选项内容");
		itemtext.setId(index + editIdBase);
		if (text != null) itemtext.setText(text);
		rlytparm = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		rlytparm.addRule(RelativeLayout.RIGHT_OF, titleIdBase + index);
		rlytparm.addRule(RelativeLayout.LEFT_OF, deleteIdBase + index);
		rlytparm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlytparm.setMargins(margin_2, 0, margin_5*2, 0);
		itemview.addView(itemtext, rlytparm);

		// Only a blank row added by the user takes focus; rows restored by fillViews pass their
		// text and do not.
		if (text == null) itemtext.requestFocus();
		// Inserting at index moves addItemView down one slot, so it stays the last child.
		itemContainer.addView(itemview, index);
		
		onOptionsChanged();
	}

	final void onOptionsChanged() {
		return;
	}
	
	/**
	 * Sets a row's label from its current position, e.g. after rows have shifted; the view ids
	 * assigned in addOption are left unchanged.
	 */
	final void relabelOption(int optionIndex) {
		RelativeLayout option = (RelativeLayout)itemContainer.getChildAt(optionIndex);
		if (option != null) {
			TextView label = (TextView)option.getChildAt(textChildIndex);
			if (label != null) label.setText(optionLabel(optionIndex));
		}
	}

	/**
	 * Returns null when no child exists at that index or the row has no label child.
	 */
	private String getOptionLabel(int optionIndex) {
		RelativeLayout option = (RelativeLayout)itemContainer.getChildAt(optionIndex);
		if (option != null) {
			TextView labelView = (TextView)option.getChildAt(textChildIndex);
			if (labelView != null) return labelView.getText().toString();
		}
		return null;
	}
	
	/**
	 * Returns null when the row or its edit box is missing; an empty box returns "".
	 */
	private String getOptionText(int optionIndex) {
		RelativeLayout option = (RelativeLayout)itemContainer.getChildAt(optionIndex);
		if (option != null) {
			EditText editText = (EditText)option.getChildAt(editChildIndex);
			if (editText != null) return editText.getText().toString();
		}
		return null;
	}
	
	/**
	 * Overwrites the task's creator, title, description and reminder from the form. voteItems is
	 * cleared first so that repeated saves do not accumulate items, then one VoteItem is built
	 * from each row's text.
	 */
	private void collectTask(boolean publish) {
		task.assignerId = DataStore.getCurrentUserId();
		task.title = "投票";	
		task.description = descriptionEdit.getText().toString();
		// The reminder is the spinner position, 0 or 1, matching notifyOptions.
		task.setReminder(notifySpinner.getSelectedItemPosition(), false);
		task.voteItems.clear();
		// Stops before the last child, which is addItemView.
		for (int i = 0; i < itemContainer.getChildCount()-1; i++) {
			new VoteItem(task, getOptionText(i));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.task_create, menu);
		return true;
	}

	/**
	 * Every path ends in finish() except a failed validation, which returns early so the error
	 * dialog stays over the form for correction.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.publish:
			if (validate()) {
				// With any action other than 1, publishing only closes the screen without sending
				// the task.
				if (action == 1) {
			        MyApplication.getInstance().showTaskList();
					collectTask(true);
					Handler h = MyApplication.getHandler2("TaskListActivity");
					// The task is sent and RESULT_OK set only when a handler is registered under
					// this name; the screen closes either way.
					if (h != null) {
						task.setStatus(0);
						MyApplication.getVbtsApiManager().createVoteTask(h, 24583, task, true, null, false);				
						setResult(RESULT_OK, null);
					}
				}					
			} else
				return true;
			break;
		case android.R.id.home:
			// Only action 1 keeps the edits as a draft; with other actions, Home closes the screen
			// without saving.
			if (action == 1) {
				collectTask(false);
				group.putDraftTask(task);
				Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cancel:
			Toast.makeText(this, "放弃", Toast.LENGTH_SHORT).show();
			break;
			
		default:
			break;
		}
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Checks every rule, adds each failure message to toastText, and shows them all in one dialog
	 * instead of stopping at the first.
	 */
	boolean validate() {
		boolean ret = true;
		String toastText = "";
		
		if (task.getAssigneeCount() == 0) {
			ret = false;
			toastText += "没有选定投票者\r\n";
		}
		
		if(startTimeView.getText().toString() == null || startTimeView.getText().toString().length() == 0) {
			ret = false;
			toastText += "没有投票开始时间\r\n";
		} else if (group.endDate != null) {
			// The start time is compared to the outing's end only when the outing has an end date.
			if (task.getStartTime().after(group.endDate)) {
				toastText += "投票开始不能晚于活动结束\r\n";
				ret = false;
			}
		}
		
		if(endTimeView.getText().toString() == null || endTimeView.getText().toString().length() == 0) {
			ret = false;
			toastText += "没有投票结束日期\r\n";
		} else if (group.endDate != null) {
			if (task.getEndTime().after(group.endDate)) {
				ret = false;
				toastText += "投票结束不能晚于活动结束\r\n";
			}
		}

		if (task.startDate != null && task.dueDate != null) {
			// A result of 0 also fails, so a start equal to the due date is rejected.
			if (DateTime.compare(task.startDate, task.dueDate) >= 0) {
				ret = false;
				toastText += "结束时间不能早于开始时间\r\n";
			}
		}
		
		if (descriptionEdit.getText().toString() == null || descriptionEdit.getText().toString().length() == 0) {
			ret = false;
			toastText += "没有投票说明\r\n";
		}

		// With no rows, only addItemView remains in the container, giving a count of 1.
		if (itemContainer.getChildCount() < 2) {
			ret = false;
			toastText += "没有投票选项\r\n";
		} else {
			for (int i=0; i<itemContainer.getChildCount()-1; i++) {
				String otext = getOptionText(i);
				if (otext == null || otext.length() == 0) {
					ret = false;
					// Names the empty row by its label, e.g. "B. ", so the user can find it.
					toastText += "投票选项 " + getOptionLabel(i) + " 为空\r\n";
				}
			}
		}
		
		if(!ret) {
			new AlertDialog.Builder(this)
			.setTitle("投票任务创建错误")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(toastText)
			.setPositiveButton("确定", null)
			.show();
		}
			
		return ret;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View convertView, int position, long id) {
		switch (parent.getId()) {
		case R.id.sptasknotify:
			break;
		case R.id.sptaskvotetype:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {
		DateTime dt = null;
		DateTimeDialog dtd;
		switch (v.getId()) {
		// The dialog receives the text view and the task's current start time as its initial
		// value.
		case R.id.taskstartdatetime:
			dt = task.getStartTime();
			dtd = new DateTimeDialog(this, startTimeView, dt);
			dtd.setTitle("选择投票开始时间");
			dtd.show();
			break;
		case R.id.taskenddatetime:
			dt = task.getEndTime();
			dtd = new DateTimeDialog(this, endTimeView, dt);
			dtd.setTitle("投票结束时间");
			dtd.show();
			break;
		case R.id.addfriendtotask:
			Intent intent = new Intent(this, SelectPengyouPopupActivity.class);
			// Passes the task's current assignee ids, filtered by flag 255, so the picker opens
			// with them already selected.
			intent.putExtra("INTENT_PARAM_SELECTED_LIST", task.getAssigneeIdsByFlag(255));
			intent.putExtra("INTENT_PARAM_INCLUDE_ME", true);
			intent.putExtra("INTENT_PARAM_HDID", task.outingId);
			startActivityForResult(intent,REQUEST_SELECT_PEOPLE);
			break;
		case R.id.addtaskitem:
			addOption(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the picker's result as deltas: newly selected ids are added and newly unselected ids
	 * are removed, so assignees not in either list stay as they are.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SELECT_PEOPLE && resultCode == RESULT_OK){
			int[] selected = data.getIntArrayExtra("INTENT_PARAM_NEW_SELECT");
			if (selected != null) {
				for (int i=0; i<selected.length; i++) {
					task.getOrCreateAssignee(selected[i]);
				}
			}
			int unselected[] = data.getIntArrayExtra("INTENT_PARAM_NEW_UNSELECT");
			if (unselected != null) {
				for (int i=0; i<unselected.length; i++) {
					task.removeAssignee(unselected[i]);
				}
			}
			int totalSelected = data.getIntExtra("INTENT_PARAM_ALL_SELECTED", -2);
			// 0 shows the prompt and -1 the whole-group text; any other value, including the
			// default -2 when the extra is missing, is shown as a count.
			if (totalSelected == 0) selectedCountView.setText("选择投票人员");
			else if (totalSelected == -1) selectedCountView.setText("已选全体人员");
			else selectedCountView.setText(String.format("已经选择%d人", totalSelected));
		}
	}

	/**
	 * Restores the stored fields into the views; each vote item goes through addOption in list
	 * order, so its labels run A, B, C.
	 */
	private void fillViews() {
		if (task.description != null) descriptionEdit.setText(task.description);
		if (task.dueDate != null) endTimeView.setText(AppUtils.formatDateTime(task.dueDate));
		if (task.startDate != null) startTimeView.setText(AppUtils.formatDateTime(task.startDate));
		notifySpinner.setSelection(task.getReminder());
		
		for (int i=0; i<task.voteItems.size(); i++) {
			addOption(((VoteItem) task.voteItems.get(i)).getName());
		}
	}
}
