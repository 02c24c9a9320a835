/*
 * Shows one checklist task of an outing and lets the current user tick its items, submit them,
 * view results, reassign the task, edit it or close it. onCreate takes the outing and task ids
 * from saved state or the launching intent, finds the task in DataStore, fills the header views
 * and builds one adapter row per task item, using the current user's checked and owner flags. Menu
 * actions either start other activities or call the API manager with this activity's handler and a
 * request code. Each reply comes back through handleMessage, which dismisses the loading dialog
 * and updates the task, the status line and the menu. updateMenuItems needs both the task and the
 * menu items, so it runs from menu creation, onResume and after a successful close.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.adapter.ChecklistAdapter;
import com.bellenix.app.adapter.ChecklistItem;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.Assignee;
import com.bellenix.app.noneui.task.CheckItem;
import com.bellenix.app.noneui.task.CheckListTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.Objects;

public class TaskDetailCheckListActivity extends BaseFragmentActivity implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView taskNameView;
    private TextView taskStatusView;
    private TextView taskDescView;
    private ImageView priorityView;
    private TextView taskEndView;
    private ListView opListView;
    private TextView formStatusView;
    private View breakLineView;
    private View mainLayout;
    private ActionBar actionBar;

    private MenuItem commitItem;
    private MenuItem statisticsItem;
    private MenuItem assignItem;
    private MenuItem refuseItem;
    private MenuItem closeItem;
    private MenuItem editItem;

    /**
     * Both ids default to 0 and are written in onSaveInstanceState, so a recreated activity looks
     * up the same task from DataStore again.
     */
    private int outingId = 0;
    private int taskId = 0;

    /**
     * Built with this activity as its Callback, so every API reply posted to it is handled in
     * handleMessage on the thread that created the activity.
     */
    Handler handler = new Handler(this);
    CheckListTask task;
    ChecklistAdapter checkListAdapter;
    /**
     * Shown before each API call and dismissed at the top of handleMessage, so any reply,
     * including one with an unknown code, clears it.
     */
    LoadingDialog loadingHelper = new LoadingDialog(this);

    /**
     * Needs task to be non-null. Passing true gives red text, as after a successful submit.
     * Passing false gives gray text, and the wording then depends on whether the task status is 1.
     */
    private void setFormStatus(boolean latest) {
        formStatusView.setVisibility(View.VISIBLE);
        formStatusView.setText("您最新提交的清单如下：");
        if (latest) {
            formStatusView.setTextColor(getResources().getColor(R.color.red));
            formStatusView.setText("您的最新提交的清单如下：");
        } else {
            formStatusView.setTextColor(getResources().getColor(R.color.gray));
            if (task.getStatus() == 1) {
                formStatusView.setText("您的最后提交的清单如下：");
            } else {
                formStatusView.setText("您的最近提交的清单如下：");
            }
        }
    }

    /**
     * Returns early until the task is loaded and the menu is inflated. Checking commitItem stands
     * for all six items, because onCreateOptionsMenu assigns them together. The assign item is
     * always hidden, and status 1 leaves only statistics in the action bar.
     */
    void updateMenuItems() {
        if (task == null)
            return;
        if (commitItem == null)
            return;

        assignItem.setVisible(false);
        if (task.getStatus() == 1) {
            commitItem.setVisible(false);
            statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            closeItem.setVisible(false);
            editItem.setVisible(false);
            return;
        }

        // Commit is shown unless the user's active assignee has status 8. Close and edit stay, in
        // the overflow, only for the assigner. Example: the assigner with assignee status 4 sees
        // commit in the bar and statistics, close and edit in the overflow; with status 8, commit
        // is hidden and statistics moves to the bar.
        int mem = DataStore.getCurrentUserId();
        Assignee a = task.getActiveAssignee(mem);
        if (a == null || a.getStatus() != 8) {
            commitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (task.assignerId != DataStore.getCurrentUserId()) {
                statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                closeItem.setVisible(false);
                editItem.setVisible(false);
            } else {
                statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

        } else {
            commitItem.setVisible(false);
            if (task.assignerId != DataStore.getCurrentUserId()) {
                statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                closeItem.setVisible(false);
                editItem.setVisible(false);
            } else {
                statisticsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

        }
    }

    /**
     * A task whose priority is not 2 and whose decision is 4 is joined at once through
     * joinTask2(1), with no dialog. A priority-2 task that still needs a decision gets a
     * three-button dialog, whose listeners receive this activity. Every other case does nothing.
     */
    public void showAcceptTaskDialog() {
        if (task.priority != 2 && task.decision == 4) {
            task.joinTask2(1);
            return;
        }

        if (task.priority == 2 && task.needsDecision()) {
            String strMsg = String.format("此任务为高优先级任务，请确认你是否接受该任务？");
            AlertDialog.Builder adb = new AlertDialog.Builder(this)
                    .setTitle("确认接受任务").setIcon(R.drawable.warningreminder)
                    .setMessage(strMsg).setPositiveButton("接受", new CheckListStatusOneListener(this))
                    .setNeutralButton("等等", new CheckListStatusThreeListener(this))
                    .setNegativeButton("拒绝", new CheckListStatusTwoListener(this));
            adb.show();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        loadingHelper.dismiss();
        switch (msg.what) {
            // Reply code passed to reportCheckList. On success the task object carried in msg.obj
            // replaces the field and is refreshed. The current user's active assignee, if any, is
            // set to status 4, and the status line switches to its red form.
            case 24600: {
                if (msg.arg1 == 0) {
                    Toast.makeText(getApplicationContext(), "清单提交成功", Toast.LENGTH_SHORT).show();
                    CheckListTask t = (CheckListTask) msg.obj;
                    task = t;
                    task.refreshStatus();
                    Assignee a = task.getActiveAssignee(DataStore.getCurrentUserId());
                    if (a != null)
                        a.setStatus(4);
                    setFormStatus(true);
                } else {
                    // A nonzero arg1 is the error code, which HttpApi.getErrorStr turns into the
                    // text shown in the toast.
                    Toast.makeText(getApplicationContext(), "提交失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
            // On success the task is marked status 1. The menu and status text are then
            // recomputed, adapter editing is changed through lockEditing(false), and the status
            // line shows its gray form.
            case 24586: {
                if (msg.arg1 == 0) {
                    task.setStatus(1);
                    updateMenuItems();
                    taskStatusView.setText(task.getStatusText(true));
                    checkListAdapter.lockEditing(false);
                    setFormStatus(false);
                } else {
                    Logger.log(Logger.logTag, "TaskDetailCheckListActivity", "handle TASK_CLOSE, return not RET_OK");
                    Toast.makeText(getApplicationContext(), "结束任务失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
            // Reply code passed to assignTask in onActivityResult; it only shows a toast, because
            // the assignee changes were already applied to the task before the call.
            case 24584: {
                if (msg.arg1 == 0) {
                    Toast.makeText(getApplicationContext(), "任务已分派", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "任务分派失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }

            default: {
                if (MyApplication.debugLogging) {
                    Logger.log(Logger.logTag, "TaskDetailCheckListActivity",
                            String.format("debug: unknown msg  0x%x.", msg.what));
                }

            }
        }
        // Returns true for every code, so each message counts as handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5120 is the request code used to start SelectPengyouPopupActivity from the assign
        // action.
        if (requestCode == 5120) {
            if (resultCode == RESULT_OK) {
                int select = 0, unselect = 0;
                int[] selectIds = data.getIntArrayExtra("INTENT_PARAM_NEW_SELECT");
                // Example: selectIds [3, 7] and no unselect array give select = 2, so both ids are
                // added through getOrCreateAssignee and assignTask is sent. If both arrays are
                // null or empty, no call is made and the loading dialog never appears.
                if (selectIds != null) {
                    select = selectIds.length;
                    for (int i = 0; i < selectIds.length; i++) {
                        task.getOrCreateAssignee(selectIds[i]);
                    }
                }
                int[] unselectIds = data.getIntArrayExtra("INTENT_PARAM_NEW_UNSELECT");
                if (unselectIds != null) {
                    unselect = unselectIds.length;
                    for (int i = 0; i < unselectIds.length; i++) {
                        task.removeAssignee(unselectIds[i]);
                    }
                }

                if (select != 0 || unselect != 0) {
                    loadingHelper.show();
                    MyApplication.getVbtsApiManager().assignTask(handler, 24584, task, true, null, false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail_checklist);

        // Saved state takes priority over the intent. Missing extras default to 0, which DataStore
        // is then asked to resolve.
        if (savedInstanceState != null) {
            outingId = savedInstanceState.getInt("INTENT_PARAM_HDID");
            taskId = savedInstanceState.getInt("INTENT_PARAM_TASKID");
        } else {
            if (getIntent() == null) {
                Logger.log(Logger.logTag, "TaskDetailCheckListActivity", "onCreate() no outtingId and taskId");
                finish();
                return;
            }
            outingId = getIntent().getIntExtra("INTENT_PARAM_HDID", 0);
            taskId = getIntent().getIntExtra("INTENT_PARAM_TASKID", 0);
        }

        // Both the task and its outing must be present in DataStore. If either is missing, the
        // activity logs and finishes before touching any view, so later code can use both freely.
        task = (CheckListTask) DataStore.getActivityItem(outingId, taskId);
        if (task == null) {
            Logger.log(Logger.logTag, "TaskDetailCheckListActivity",
                    "onCreate() invalid task.");
            finish();
            return;
        }
        if (DataStore.activities.get(outingId) == null) {
            Logger.log(Logger.logTag, "TaskDetailCheckListActivity",
                    "onCreate() invalid outting " + outingId);
            finish();
            return;
        }

        // The home button is enabled with a custom back icon; tapping it arrives as
        // android.R.id.home in onOptionsItemSelected, which finishes.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setIcon(R.drawable.back_small_grey);
        setTitle(((Outting) DataStore.activities.get(outingId)).getTitle());
        actionBar = getSupportActionBar();
        actionBar.show();

        taskNameView = (TextView) findViewById(R.id.taskname);
        taskStatusView = (TextView) findViewById(R.id.taskstatus);
        priorityView = (ImageView) findViewById(R.id.ivtaskpriority);
        taskEndView = (TextView) findViewById(R.id.taskendvalue);
        taskDescView = (TextView) findViewById(R.id.taskdesc);
        opListView = (ListView) findViewById(R.id.taskoplist);
        formStatusView = (TextView) findViewById(R.id.formstatus);
        breakLineView = findViewById(R.id.breakline);
        mainLayout = findViewById(R.id.lymain);

        taskNameView.setText(task.title);
        taskStatusView.setText(task.getStatusText(true));

        // Priorities 0, 1 and 2 each map to an image; any other value leaves the layout's default.
        switch (task.priority) {
            case 0:
                priorityView.setImageResource(R.drawable.prioritylow);
                break;
            case 1:
                priorityView.setImageResource(R.drawable.prioritymedium);
                break;
            case 2:
                priorityView.setImageResource(R.drawable.priorityhigh);
                break;
            default:
                break;
        }

        // A null due date shows the unset label; otherwise the date from format3339(true) is
        // followed by AppUtils.formatTime.
        if (task.dueDate == null) {
            taskEndView.setText("未设定");
        } else {
            taskEndView.setText(task.dueDate.format3339(true) + " " + AppUtils.formatTime(task.dueDate));
        }
        if (task.description == null || task.description.length() == 0) {
            taskDescView.setVisibility(View.GONE);
        } else {
            taskDescView.setText(task.description);
        }

        // The status line appears only when the current user's active assignee has status 8 or 4.
        Assignee assignee = task.getActiveAssignee(DataStore.getCurrentUserId());
        if (assignee == null || (assignee.getStatus() != 8 && assignee.getStatus() != 4)) {
            formStatusView.setVisibility(View.GONE);
        } else {
            setFormStatus(false);
        }
        opListView.setVisibility(View.VISIBLE);
        checkListAdapter = new ChecklistAdapter(TaskDetailCheckListActivity.this);
        if (task.getStatus() == 1)
            checkListAdapter.lockEditing(false);
        opListView.setOnItemClickListener(this);
        opListView.setAdapter(checkListAdapter);

        // Rows are built in the same order as task.items. The commit action depends on this,
        // because it maps index i of getCheckedStates() back to task.items.get(i).
        ArrayList<ChecklistItem> list = new ArrayList<ChecklistItem>();
        for (int i = 0; i < task.items.size(); i++) {
            CheckItem item = (CheckItem) task.items.get(i);
            ChecklistItem calendarItem = new ChecklistItem(Objects
                    .requireNonNull(checkListAdapter), item.getName(), item
                    .isChecked(DataStore.getCurrentUserId()), item
                    .hasOwner(DataStore.getCurrentUserId()));
            list.add(calendarItem);
        }
        checkListAdapter.setItems(list);

        AppUtils.disableMenuKey(this);

        // Called last, after all views are filled, so the dialog appears over a complete screen.
        showAcceptTaskDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The six menu fields stay null until this point, which is why updateMenuItems checks
        // commitItem before using them.
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.task_detail, menu);

        commitItem = menu.findItem(R.id.taskcomit);
        statisticsItem = menu.findItem(R.id.taskstatistics);
        assignItem = menu.findItem(R.id.taskassign);
        refuseItem = menu.findItem(R.id.refuse);
        closeItem = menu.findItem(R.id.taskclose);
        editItem = menu.findItem(R.id.taskedit);
        commitItem.setIcon(R.drawable.menu_task_upload);
        statisticsItem.setIcon(R.drawable.menu_checklisttask_summary);
        assignItem.setIcon(R.drawable.menu_task_assign);
        // The refuse item is hidden here and is never shown again by updateMenuItems.
        refuseItem.setVisible(false);
        closeItem.setIcon(R.drawable.menu_task_close);
        editItem.setIcon(R.drawable.menu_task_edit);
        editItem.setVisible(true);

        commitItem.setTitle("提交");
        statisticsItem.setTitle("清单结果");
        assignItem.setTitle("分派任务");
        closeItem.setTitle("结束任务");
        editItem.setTitle("更改任务");
        updateMenuItems();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> adapter, View view, int position, long arg3) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back and Home do not finish this activity. They open InHuodongTabActivity for this
            // outing with tabId 2, and returning true stops the default back handling.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                Intent i = new Intent(this, InHuodongTabActivity.class);
                i.putExtra("huodong_id", outingId);
                i.putExtra("tabId", 2);
                startActivity(i);
                overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
                return true;
            default:
                return false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.taskcomit:
                // Nothing is sent unless the adapter reports a change. A checked row sets the user
                // as owner. An unchecked row clears ownership only if the user currently owns it.
                // Example: states [true, false] with item 1 owned gives item 0 owned and item 1
                // cleared. reportCheckList then sends the whole task under code 24600.
                if (checkListAdapter.isChanged()) {
                    boolean[] checkstate = checkListAdapter.getCheckedStates();
                    if (checkstate != null) {
                        for (int i = 0; i < checkstate.length; i++) {
                            if (checkstate[i]) {
                                ((CheckItem) task.items.get(i)).setOwner(
                                        DataStore.getCurrentUserId(), true);
                            } else {
                                if (((CheckItem) task.items.get(i))
                                        .hasOwner(DataStore.getCurrentUserId()))
                                    ((CheckItem) task.items.get(i)).setOwner(
                                            DataStore.getCurrentUserId(),
                                            false);
                            }
                        }
                    }

                    loadingHelper.show();
                    MyApplication.getVbtsApiManager().reportCheckList(handler, 24600, task, true, null, false);
                }
                break;

            case R.id.taskstatistics: {
                Intent i = new Intent(this, TaskStatisticCheckListActivity.class);
                i.putExtra("INTENT_PARAM_TASKID", task.getId());
                i.putExtra("INTENT_PARAM_HDID", task.outingId);
                // Passes the height from the break line down to the bottom of the main layout; for
                // example, a main height of 1200 and a break-line top of 400 pass 800.
                i.putExtra("INTENT_PARAM_POS_HEIGHT", mainLayout.getHeight() - breakLineView.getTop());
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                break;
            }
            case R.id.taskassign: {
                Intent i = new Intent(this, SelectPengyouPopupActivity.class);
                // The ids returned by getAssigneeIdsByFlag(255) become the preselected list. The
                // picker's result comes back to onActivityResult under code 5120.
                i.putExtra("INTENT_PARAM_SELECTED_LIST", task.getAssigneeIdsByFlag(255));
                i.putExtra("INTENT_PARAM_INCLUDE_ME", true);
                i.putExtra("INTENT_PARAM_HDID", task.outingId);
                startActivityForResult(i, 5120);
                break;
            }
            case R.id.taskedit: {
                Intent i = new Intent(this, TaskCreateCheckListActivity.class);
                i.putExtra("INTENT_PARAM_HDID", task.outingId);
                i.putExtra("INTENT_PARAM_TASKID", task.getId());
                // Opens the creation screen with action 2 for this task and finishes this one, so
                // going back does not return to the old detail view.
                i.putExtra("INTENT_PARAM_ACTION", 2);
                startActivity(i);
                finish();
                break;
            }
            case R.id.taskclose: {
                String strMsg = String.format("结束清单任务后，其他成员将无法再更新清单。\r\n确定结束？");
                // The positive button passes this activity to CheckListCloseTaskListener. The
                // negative button has no listener and only dismisses the dialog.
                AlertDialog.Builder adb = new AlertDialog.Builder(this)
                        .setTitle("结束任务").setIcon(R.drawable.errorreminder)
                        .setMessage(strMsg).setPositiveButton("确定", new CheckListCloseTaskListener(this))
                        .setNegativeButton("取消", null);
                adb.show();
                break;
            }
            default:
                break;
        }

        // Returns true for every item, including ids with no case.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the menu on return from other screens. Before the menu is inflated, the call
        // returns early.
        updateMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras, so onCreate reads both sources with the same
        // names.
        outState.putInt("INTENT_PARAM_HDID", outingId);
        outState.putInt("INTENT_PARAM_TASKID", taskId);
    }

}
