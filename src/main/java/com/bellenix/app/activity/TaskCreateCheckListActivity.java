/*
 * Lets the user create a checklist task for an outing or edit an existing one, with one editable
 * row per check item inside a container whose last child is the add button. onCreate finds the
 * outing and chooses the working task: a copy of the stored task when editing, or a restored draft
 * or a new task when creating. fillForm then renders that task. Row positions double as indexes
 * into task.items, so deleting a row removes the same index and the people picker reports a row
 * position back as an item index. On publish, validateInput2 runs first and collectForm copies the
 * form into the task before the create or update request is sent; update replies come back through
 * handleMessage.
 */
package com.bellenix.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.CheckItem;
import com.bellenix.app.noneui.task.CheckListTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.DateTimeDialog;
import com.bellenix.app.util.DensityUtil2;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

import java.util.Objects;

public class TaskCreateCheckListActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * The selected position is passed to task.setReminder by collectForm, and task.getReminder()
     * is used as the position by fillForm, so the order of these labels matters.
     */
    private static final String[] notifyLabels = { "无", "铃声" };

    /**
     * The position (0, 1 or 2) is stored directly as task.priority, so reordering the labels
     * changes the saved priority values.
     */
    private static final String[] priorityLabels = { "低", "中", "高" };

	/**
	 * Receives the reply to the update request sent from onOptionsItemSelected in edit mode;
	 * handleMessage on this activity is its callback. Create requests reply to a different
	 * handler.
	 */
	Handler resultHandler = new Handler(this);
	
	/**
	 * Set when the task came from the outing (edit) or from a saved draft, which makes onCreate
	 * call fillForm.
	 */
	boolean taskLoaded = false;
	
	private Spinner prioritySpinner;
	private Spinner notifySpinner;
	
	private EditText nameEdit;
	private EditText descEdit;
	
	private TextView endTimeView;
	 
	LinearLayout itemContainer;
	
	private View addItemButton;

	private MenuItem publishItem;

	/**
	 * task is the working copy that the form writes into. In edit mode, originalTask is the stored
	 * task, kept unchanged so that compareWith can diff against it at publish time.
	 */
	CheckListTask task = null;
	CheckListTask originalTask = null;
	Outting outting;
	
	/**
	 * Read from the intent, with -1 when absent. Action 2 means edit; the publish and home
	 * handlers treat 1 as create.
	 */
	int action;
	
	LoadingDialog loadingDialog = null;

	/**
	 * Each row's views get the id base plus the row position, so RIGHT_OF and LEFT_OF rules inside
	 * one row can reference its siblings. For example, the row at position 2 gets 1282 (label),
	 * 4098 (edit), 8194 (delete) and 9474 (add people).
	 */
	final int textIdBase = 1280;
	final int editIdBase = 4096;
	final int deleteIdBase = 8192;
	final int addIdBase = 8192 + 1280;
	
	/**
	 * Child positions inside a row RelativeLayout, in the order addItemRow adds them: 0 add-people
	 * icon, 1 label, 2 delete icon, 3 text field. They stay 0 until the first row is built.
	 */
	int textChildIndex = 0;
    int editChildIndex = 0;
    
	int buildStage = 0, rowStage = 0;
	
	/**
	 * Rewrites a row's number label from its current position. Used after a deletion, when the
	 * rows below it have moved up.
	 */
	final void refreshItemTitle(int position) {
	    
		RelativeLayout rl = (RelativeLayout) itemContainer.getChildAt(position);
		if ( rl != null ) {
		    TextView  tv = (TextView) rl.getChildAt(textChildIndex);
		
    		if ( tv != null )
    			tv.setText(formatIndex(position)); 
		}
	}
	
	/**
	 * Returns the label text such as " 3. " so that validation messages name the row as the user
	 * sees it, or null when no row exists at that position.
	 */
	private String readItemTitle(int position) {
	    
        RelativeLayout rl = (RelativeLayout) itemContainer.getChildAt(position);
        if ( rl != null ) {
            TextView  tv = (TextView) rl.getChildAt(textChildIndex);
        
            if ( tv != null )
                return tv.getText().toString(); 
        }
        
        return null;
    }
	
	/**
	 * Returns the row's typed item text, or null if no row exists at the position.
	 */
	final String readItemText(int position) {
        
        RelativeLayout rl = (RelativeLayout) itemContainer.getChildAt(position);
        if ( rl != null ) {
            EditText  tv = (EditText) rl.getChildAt(editChildIndex);
        
            if ( tv != null )
                return tv.getText().toString(); 
        }
        
        return null;
    }
	
	/**
	 * Builds all error messages into one string and shows them together in an alert, so the user
	 * sees every problem at once. Returns false if anything failed.
	 */
	boolean validateInput2() {
	    
	    String err = "";
	    boolean rc = true;
	    
	    if (nameEdit.getText().toString() == null || nameEdit.getText().toString().length() == 0) {
	        err += "没有清单名称\r\n";
	        rc = false;
	    }
	    if (endTimeView.getText().toString() == null || endTimeView.getText().toString().length() == 0) {
	        err += "没有完成时间\r\n";
	        rc = false;   
	    }
	    else {
	        // Both date checks run only when the outing has an end date; the check against the
	        // current time is reached only when the end time is not after the outing's end.
	        if (outting.endDate != null) {
	            if (task.getEndTime().after(outting.endDate)) {
	                err += "清单完成不能晚于活动结束\r\n";
	                rc = false; 
	            }
	            else if (task.getEndTime().before(DateTime.now())) {
	                err +="清单完成时间不能早于当前时间\r\n";
	                rc = false; 
	            }
	        }
	    }
	    
	    // The add button is counted as a child, so two children means one item row.
	    if (itemContainer.getChildCount() >= 2) {   // 一个清单必须有一个清单项
	        for (int i=0; i<itemContainer.getChildCount() -1 ; i++) {
	            boolean valid = true;
	            String item = readItemText(i);
	            if (item == null || item.length() == 0) {
	                // The valid flag controls the prefix: the first error for a row names it, and
	                // a second error is appended after ", ". For example, an empty second row with
	                // no owners produces its title, then "为空, 负责人为空", then a line break.
	                err += "清单项" + readItemTitle(i) + " 为空";
	                valid = false;
	                rc = false;
	            }
	            
	            // This returns early without showing the error dialog for any errors collected so
	            // far.
	            if(i > task.items.size()) {
	                Logger.log(Logger.logTag, "TaskCreateCheckListActivity", String.format("validateInput() unknown check items (%d), but total is: %d", i, task.items.size()));
	                return rc;
	            }
	            
	            // Row i is read as task.items[i], which relies on rows and items staying in the
	            // same order.
	            if (((CheckItem) task.items.get(i)).getOwnerCount() == 0) {
	                err += (valid ? "清单项" + readItemTitle(i) : ", ") + "负责人为空" ;
	                rc = false;
	                valid = false;
	            }
	            
	            if (!valid)
	                err += "\r\n";
	        }
	    }
	    else {
	         err += "没有清单项\r\n";
             rc = false;   
	    }
	    
	    if (!rc) {
	        new AlertDialog.Builder(this)
            .setTitle("投票任务创建错误")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(err)
            .setPositiveButton("确定", null)
            .show();
	    }

	    return rc;
	}
	
	/**
	 * Copies the form into the task: the assigner is the current user, reminder and priority are
	 * spinner positions, and each row's text becomes the name of the item at the same index.
	 * Called before publishing and before saving a draft.
	 */
	private void collectForm(boolean isSubmit) {

		task.assignerId = DataStore.getCurrentUserId();

		task.title = nameEdit.getText().toString();
		task.description = descEdit.getText().toString();

		// 读取各个控件中的数值
		task.setReminder(notifySpinner.getSelectedItemPosition(), false);
		task.priority = prioritySpinner.getSelectedItemPosition();
		
		// Stops one child short so the add button is not read as a row.
		for ( int i=0; i<itemContainer.getChildCount()-1; ++i ) {
			((CheckItem) task.items.get(i)).setName(readItemText(i), false);
		}
	}
	
	/**
	 * Turns a zero-based position into a one-based label padded to two digits, so 0 becomes " 1. "
	 * and 11 becomes "12. ".
	 */
	public static String formatIndex(int index ) {
		return String.format("%2d. ", index+1);
	}
	
	@Override
	public void onClick(View v) {
		
		// The dialog is seeded with the task's current end time and given endTimeView as its
		// display target.
		if ( v.getId() == R.id.taskenddatetime ) {
			
			DateTime endDate = task.getEndTime();
			
			DateTimeDialog dlg = new DateTimeDialog(this, endTimeView, endDate);
			dlg.setTitle("清单完成时间");
			dlg.show();
		}
		else if ( v.getId() == R.id.addtaskitem ) {
			// Passing null makes addItemRow create a fresh CheckItem and focus its empty text
			// field.
			addItemRow(null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      int index = -1;
		
	      switch (requestCode) {
	          // 5120 is the request code used by the add-people icon in each row; the result
	          // carries the row position it was started with.
	          case 5120:
	              if (resultCode == Activity.RESULT_OK) {
	                  // A missing extra yields -1, which falls through to the log branch.
	                  index = data.getIntExtra("INTENT_PARAM_CHKLIST_ITEM_NO", -1);
	                  if (index!=-1 && index <= task.items.size()) {
	                      CheckItem item =  (CheckItem) task.items.get(index);
	                      
	                      // Both arrays hold user ids: newly selected users are added as owners of
	                      // the item, and deselected users are cleared from it.
	                      int[] addedByUser = data.getIntArrayExtra("INTENT_PARAM_NEW_SELECT");
	                      if (addedByUser!= null) {
	                          for (int i =0; i<addedByUser.length; i++)
	                              item.addOwner(addedByUser[i]);
	                      }
	                      
	                      int[] removedByUser = data.getIntArrayExtra("INTENT_PARAM_NEW_UNSELECT");
                          if (removedByUser!= null) {
                              for (int i =0; i<removedByUser.length; i++)
                                  item.clearOwner(removedByUser[i], false);
                          }
	                  }
	                  else {
	                      Logger.log(Logger.logTag, "TaskCreateCheckListActivity", String.format("onActivityResult() unknown check items (%d), but total is: %d", index, task.items.size()));
	                  }
	              }
		}
	}
	
	/**
	 * Builds one row for an item and inserts it just above the add button. Because the button
	 * follows all rows, its index equals the new row's position. For example, with two rows the
	 * button is at 2, so the new row is numbered " 3. " and gets ids based on 2.
	 */
	private void addItemRow(CheckItem item) {
	       
	 // 添加到清单项目视图
        int childCount = itemContainer.indexOfChild(addItemButton);
        
        // 5dp is the base spacing; the icons are five times that (25dp square), and the text
        // field's right margin is double it.
        int horMargin = DensityUtil2.dipToPx(5.0F);
        int horTextMargin = DensityUtil2.dipToPx(2.0F);
        
        final RelativeLayout rl = new RelativeLayout(this);
        
        if ( item == null )
            item = new CheckItem(Objects.requireNonNull(task), null, childCount);
        
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlParams.setMargins(horMargin, 0, 0, 0);
        rl.setLayoutParams(rlParams);
        
        rowStage = 0;
    
        final ImageView dlg = new ImageView(this);
        dlg.setImageResource(R.drawable.addpeople);
        dlg.setId(childCount + addIdBase);
        
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(horMargin*5, horMargin*5);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        rl.addView(dlg, params1);
        dlg.requestLayout();
        
        // The position is looked up at click time rather than captured when the row is built,
        // because deleting an earlier row shifts this row's position.
        dlg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // the row holding the clicked icon gives the item position
                int position = itemContainer.indexOfChild((View) v.getParent());
                
                Logger.log(Logger.logTag, "TaskCreateCheckListActivity", "ADD: " + position);
                
                Intent intent = new Intent(TaskCreateCheckListActivity.this, SelectTaskPeopleActivity.class);
                intent.putExtra("INTENT_PARAM_HDID", task.outingId);
                intent.putExtra("INTENT_PARAM_CHKLIST_ITEM_NO", position);
                // The chosen and removed users come back through onActivityResult with request
                // code 5120.
                startActivityForResult(intent, 5120);
            }
        });
        
        
        textChildIndex = 1;
        
        TextView v = new TextView(this);
        v.setText(formatIndex(childCount));
        v.setId(childCount + textIdBase);
        
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The label sits right of this row's add-people icon; the id must match the one just set
        // on that icon.
        params2.addRule(RelativeLayout.RIGHT_OF, childCount + addIdBase);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.setMargins(horMargin, 0, 0, 0);
        rl.addView(v, params2);
        
        buildStage = 2;
    
        ImageView ivDel = new ImageView(this);
        ivDel.setImageResource(R.drawable.delete);
        ivDel.setId(childCount + deleteIdBase);
        
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(horMargin*5, horMargin*5);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(ivDel, params3);
        
        ivDel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The item at the row's position is removed from task.items and delete() is called
                // on it before the view is removed, so later rows keep matching later items.
                RelativeLayout row = (RelativeLayout) v.getParent();
                int position = itemContainer.indexOfChild(row);
                
                Logger.log(Logger.logTag, "TaskCreateCheckListActivity", "Remove: " + position);
                ((CheckItem) task.items.remove(position)).delete();

                itemContainer.removeView(row);
                // Renumbers every row from the removed position up to, but not including, the add
                // button.
                for ( int i=position; i<itemContainer.getChildCount()-1; ++i ) {
                    refreshItemTitle(i);
                }
                
                // Only the add button is left, so publishing is disabled until a new row is added.
                if ( itemContainer.getChildCount() == 1 )
                    publishItem.setEnabled(false);
            }
        });
        
        
        editChildIndex = 3;
        
        final EditText edit1 = new EditText(this);
        edit1.setHint("选项内容");
        edit1.setId(childCount + editIdBase);
        
        // Existing items keep their name; a new, unnamed item gets focus so the user can type into
        // it straight away.
        if ( item.getName() != null )
            edit1.setText(item.getName());
        
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The field stretches between the label and the delete icon, both found by this row's ids.
        editParams.addRule(RelativeLayout.RIGHT_OF, childCount + textIdBase);
        editParams.addRule(RelativeLayout.LEFT_OF, childCount + deleteIdBase);
        editParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        editParams.setMargins(horTextMargin, 0, horMargin*2, 0);
        rl.addView(edit1, editParams);
        
        if ( item.getName() == null)
            edit1.requestFocus();
    
        // Inserting at the button's index keeps the button as the last child, which the loops in
        // validation and collection depend on.
        itemContainer.addView(rl, childCount);
        
        onItemsChanged();
	}
	
	final void onItemsChanged() {
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		// The dialog is shown only for edit requests, but it is dismissed for every message that
		// arrives here.
		if ( loadingDialog != null ) 
			loadingDialog.dismiss();
		
		switch ( msg.what ) {
		
		// 24588 is the request code passed to updateCheckList in edit mode; arg1 of 0 means
		// success.
		case 24588:
			
			if ( msg.arg1 == 0 ) {
				
				task = (CheckListTask) msg.obj;
                
				// The reply's task is copied into the task cached in DataStore and then saved to
				// the database, so other screens see the change. The activity closes only on
				// success.
				CheckListTask taskInDataStore = (CheckListTask)DataStore.getActivityItem(task.outingId, task.getTaskId());
				taskInDataStore.copyFrom(task, true);
				MyApplication.dbHelper.saveTask(taskInDataStore);

				Toast.makeText(this.getApplicationContext(), "任务更改成功", Toast.LENGTH_SHORT).show();
				
				this.finish();
			} 
			else {
                // On failure the activity stays open, and the error text comes from HttpApi for
                // the arg1 code.
                Toast.makeText(this.getApplicationContext(), "更改失败\r\n" + HttpApi.getErrorStr(msg.arg1) , Toast.LENGTH_SHORT).show();
            }
			return true;
		}
		
		return true;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		action = getIntent().getIntExtra("INTENT_PARAM_ACTION", -1);
			
		int hdId = getIntent().getIntExtra("INTENT_PARAM_HDID", 0);
		outting = (Outting)DataStore.activities.get(hdId);
		
		// An id of 0 means the extra was missing; without an outing nothing can be validated or
		// saved, so the activity closes.
		if ( hdId == 0 || outting == null ) {
			Logger.log(Logger.logTag, "TaskCreateCheckListActivity", "onCreate, invalid outting.");
			finish();
			return;
		}
		
		int taskId = getIntent().getIntExtra("INTENT_PARAM_TASKID", 0);
		
		if (action == 2) {
			
			setTitle("编辑清单任务");
			
			if (taskId == 0 || outting.getTask(taskId) == null ) {
				Logger.log(Logger.logTag, "TaskCreateCheckListActivity", "faided to get the task to update.");
				finish();
				return;
			}
			
			// Editing works on a copy made with copyFrom(..., false), so discarding changes leaves
			// the stored task untouched until a successful update reply replaces it.
			originalTask = (CheckListTask) outting.getTask(taskId);
			task = new CheckListTask(originalTask.outingId);
			task.copyFrom(originalTask, false);
			task.setMode(2);
			taskLoaded = true;
		}
		else {
			setTitle("创建清单任务");
			
			// A saved draft is taken out of the outing once it is loaded; it is only put back if
			// the user leaves through the home button in create mode.
			if (taskId != 0 && outting.getDraftTask(taskId) != null) {
				
				task = (CheckListTask)outting.getDraftTask(taskId);
				taskLoaded = true;
				outting.removeDraftTask(taskId);
			}
			else 
				task = new CheckListTask(hdId);
		}
		
		setContentView(R.layout.activity_task_create_checklist);
		
		// 显示标题的返回按钮
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		notifySpinner = (Spinner)findViewById(R.id.sptasknotify);
		prioritySpinner = (Spinner)findViewById(R.id.sptaskpriority);
		
		descEdit = (EditText)findViewById(R.id.ettaskdesc);
		nameEdit = (EditText)findViewById(R.id.ettaskname);
		endTimeView = (TextView)findViewById(R.id.taskenddatetime);
		
		itemContainer = (LinearLayout)findViewById(R.id.ly_zidingyi);
		addItemButton = findViewById(R.id.addtaskitem);
		
		ArrayAdapter<String> adapterPriority = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, priorityLabels);
		adapterPriority.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		prioritySpinner.setAdapter(adapterPriority);
		prioritySpinner.setOnItemSelectedListener(this);
		// Defaults to the middle priority and no reminder; fillForm overrides both for a loaded
		// task.
		prioritySpinner.setSelection(1);
		
		ArrayAdapter<String> adapterNotify = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, notifyLabels);
		adapterNotify.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		notifySpinner.setAdapter(adapterNotify);
		notifySpinner.setOnItemSelectedListener(this);
		notifySpinner.setSelection(0);
		
		endTimeView.setClickable(true);
		endTimeView.setOnClickListener(this);
		
		addItemButton.setClickable(true);
		addItemButton.setOnClickListener(this);
		
		task.getCheckListAssignee(DataStore.getCurrentUserId());
		
		// fillForm runs only after the adapters are attached, so its setSelection calls refer to
		// the label lists.
		if ( taskLoaded ) {
			
			fillForm();
			
		}
		
		onItemsChanged();
		
	}
	
	private void fillForm() {
	    
        if (task.title != null)
            nameEdit.setText(task.title);
        
        if (task.description != null)
            descEdit.setText(task.description);
        else
            descEdit.setVisibility(View.GONE);
        
        if (task.dueDate != null)
            endTimeView.setText(AppUtils.formatDateTime(task.dueDate));
        
        notifySpinner.setSelection(task.getReminder());
        prioritySpinner.setSelection(task.priority);
        
        // Rows are built in list order, so row i maps to task.items[i].
        for (int i=0; i<task.items.size(); i++) {
            CheckItem item = (CheckItem)task.items.get(i);
            addItemRow(item);
        }
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		this.getSupportMenuInflater().inflate(R.menu.task_create, menu);
		
		// Kept so a row's delete listener can disable publishing when the last item is removed.
		publishItem = menu.findItem(R.id.publish);
		
		if (action == 2) {
			
			publishItem.setTitle("更改");
			publishItem.setIcon(R.drawable.xiugai_white);
			
		}
		
		return true;
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
		
		// In create mode the request goes to the handler registered under "TaskListActivity", so
		// its reply reaches the list screen after this activity finishes. Nothing is sent if that
		// handler is absent. In edit mode the reply returns to this activity's resultHandler with
		// code 24588.
		case R.id.publish :
			if ( validateInput2() ) {
				
			    if (action == 1) {
			        
			         MyApplication.getInstance().showTaskList();
                     
                     collectForm(true); // 采集form的数据,保存在task中
                     
                     Handler resultHandler = MyApplication.getHandler2("TaskListActivity"); // 清单任务列表
                     if (resultHandler != null) {
                         task.setMode(0);
                         MyApplication.getApi().createCheckList(resultHandler, 24583, task, true, null,
                                  false);
                         
                         setResult(Activity.RESULT_OK, null);
                     }
                     
			    }
			    else if (action == 2) {
			        
			        collectForm(true); // 采集form的数据,保存在task中
                    
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();
                    
                    task.setMode(0);
                    // Both modes set the task's mode to 0 before sending; the edit path then
                    // compares the working copy with the original.
                    task.compareWith(originalTask);
                    
                    // 修改
                    MyApplication.getApi().updateCheckList(resultHandler, 24588, task, true, null,
                            false);
			    }

			    // Create mode finishes right after sending; edit mode waits for the reply. When
			    // validation fails the activity stays open for corrections.
			    if (action != 2)
			        finish();
			}
			// Returning here skips the finish() below, so a failed validation keeps the form open.
			return true;
		
		case R.id.cancel :
			Toast.makeText(this, "放弃", Toast.LENGTH_SHORT).show();
			break;
			
		case android.R.id.home :
			
			// Leaving through home in create mode stores the collected form as a draft on the
			// outing, which onCreate restores next time. In edit mode the collected values stay in
			// the working copy and are dropped.
			if ( action == 1 ) {
				collectForm(false);
				outting.putDraftTask(task);
				Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show();
			} else if ( action == 2 ) {
				collectForm(false);
				Toast.makeText(this, "放弃更改", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
		// Reached by cancel, home and any other menu item, all of which close the screen.
		finish();
		return true;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		
		// Nothing is applied when a selection changes; collectForm reads the spinner positions
		// when the task is saved.
		switch ( parent.getId() ) {
		
		case R.id.sptaskpriority :
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}

}
