/*
 * Shows and manages the task list of one "huodong", the Outting stored in DataStore.activities
 * under huodongId, inside InHuodongTabActivity. bindHuodong or restoreState sets huodongId,
 * huodongInfo and huodongWrapper, and onCreateView then builds the list and header and registers
 * the handler under "TaskListActivity". refreshUi rebuilds the list from the outing's draft and
 * published tasks and updates the header and add button. Row taps open a create or detail activity
 * chosen by task type. Replies from the VBTS API manager come back as Messages to handleMessage,
 * which switches on numeric codes and usually ends with refreshUi.
 */
package com.bellenix.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.activity.TaskCreateBillActivity;
import com.bellenix.app.activity.TaskCreateCheckInActivity;
import com.bellenix.app.activity.TaskCreateCheckListActivity;
import com.bellenix.app.activity.TaskCreateCommonActivity;
import com.bellenix.app.activity.TaskCreateVoteActivity;
import com.bellenix.app.activity.TaskDetailBillActivity;
import com.bellenix.app.activity.TaskDetailCheckListActivity;
import com.bellenix.app.activity.TaskDetailCheckinActivity;
import com.bellenix.app.activity.TaskDetailCommonActivity;
import com.bellenix.app.activity.TaskDetailVoteActivity;
import com.bellenix.app.adapter.ChooseDialogAdapter;
import com.bellenix.app.adapter.ChooseItem;
import com.bellenix.app.adapter.TaskListAdapter;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.ImageLoadTask;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;
import com.bellenix.app.util.RefreshableListView;
import com.bellenix.app.util.UpgradeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The fragment itself is the handler's callback, the list's click, long-click and pull-to-refresh
 * listener, and the source of the menu, so all user and network events come back into this one
 * object.
 */
public class FragmentInHuodongTask extends SherlockFragment implements
                                                       Handler.Callback, 
                                                       AdapterView.OnItemClickListener, 
                                                       AdapterView.OnItemLongClickListener,
                                                       UpgradeListener {
    /**
     * Created in onCreate with this fragment as its callback, so API replies posted to it run
     * handleMessage on the thread that created it; set to null in onDestroy.
     */
    Handler handler;
    /**
     * Set in onAttach and cleared in onDetach; restoreState can also fetch it from the
     * MyApplication registry when onAttach has not set it.
     */
    InHuodongTabActivity tabActivity;
    
    /**
     * Key into DataStore.activities; stays 0 until bindHuodong or restoreState runs, and is the
     * only value onSaveInstanceState keeps.
     */
    int huodongId = 0;
    Outting huodongInfo = null;
    /**
     * Decoded again on every refreshUi that has a header image, and recycled in onDestroy.
     */
    private Bitmap coverBitmap;
    
    /**
     * Non-null only between the action that shows a loading dialog and the handler message that
     * dismisses it and sets it back to null.
     */
    LoadingDialog loadingDialog;
    
    // view
    RefreshableListView taskListView;
    TextView taskListLink;
    private TextView noTaskIndicator;
    private ImageView huodongImage;
    ImageView taskListIcon;
    private TextView titleView;
    private TextView statusView;
   
    // action
    private ContactWrapper huodongWrapper;
    /**
     * Filled in onCreateOptionsMenu; addItem stays null until a menu exists with an outing bound,
     * and refreshUi skips the add button while it is null.
     */
    MenuItem addItem;
    MenuItem editItem;
    MenuItem staticsItem;
    MenuItem statusItem;
    MenuItem quitItem;
    MenuItem deleteItem;
    MenuItem removeItem;

    // adapter
    private TaskListAdapter adapter;

    /**
     * Rebuilds the outing binding from a saved bundle and returns true only when both the outing
     * and a tab activity are available. When the outing is no longer in DataStore it restarts the
     * app, and when no tab activity can be found it starts MainActivity; both cases return false,
     * and callers must then not wire the views.
     */
    private boolean restoreState(Bundle savedState) {
        int hdId = savedState.getInt("INTENT_PARAM_HDID", 0);
        Outting outting = (Outting) DataStore.activities.get(hdId);
        if (outting == null) {
        	MyApplication.restartApp();
            Logger.log(Logger.levelDebug, "FragmentInHuodongTask", "APP has been destroyed, restart the APP");
            return false;
        }
        huodongWrapper = new ContactWrapper(outting);
        huodongInfo = huodongWrapper.getProfile();

        // Gives the same value as hdId above, since both read the same key with the same default
        // of 0.
        huodongId = savedState.getInt("INTENT_PARAM_HDID", 0);

        // An application context can only start an activity with FLAG_ACTIVITY_NEW_TASK, so the
        // fallback launch sets it before returning false.
        if (tabActivity == null) {
        	tabActivity = (InHuodongTabActivity)MyApplication.getActivity("InHuodongTabActivity");
    		if (tabActivity == null) {
    			Intent newIntent = new Intent(MyApplication.getInstance(), MainActivity.class);
    			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			MyApplication.getInstance().startActivity(newIntent);
    			return false;
    		}
        }
           
        return true;
    }

    /**
     * Builds the task-type chooser from five icon items in a fixed order, so the dialog listener
     * receives the chosen position in this order. Position 0, the bill entry, is disabled while
     * the outing reports a pending task.
     */
    public void showTaskTypeDialog() {
        String[] choiceStrings = new String[] { "记账", "签到", "提醒", "投票", "清单" };
  
        ChooseDialogAdapter adapter  = new ChooseDialogAdapter(tabActivity);
        ArrayList<ChooseItem> data = new ArrayList<ChooseItem>();
        data.add(new ChooseItem(adapter, R.drawable.billtask, "记账"));
        data.add(new ChooseItem(adapter, R.drawable.checkintask, "签到"));
        data.add(new ChooseItem(adapter, R.drawable.remindertask, "提醒"));
        data.add(new ChooseItem(adapter, R.drawable.votetask, "投票"));
        data.add(new ChooseItem(adapter, R.drawable.checklisttask, "清单"));
        adapter.setItems(data);
        
        if (huodongInfo.hasPendingTask())
        	adapter.disablePosition(0);

        AlertDialog.Builder ad = new AlertDialog.Builder(tabActivity);
        ad.setTitle("任务类型");
        ad.setAdapter(adapter, new TaskCreateDialogListener(this));
        AlertDialog dialog = ad.create();
        // Window animations are set on the created dialog before show(), so the first appearance
        // already uses the custom animation.
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();
    }
    
    /**
     * Binds the fragment to an outing for a fresh start; huodongId comes from the profile, so a
     * later onSaveInstanceState stores the right key for restoreState.
     */
    public void bindHuodong(ContactWrapper wrapper)
    {
        huodongInfo = wrapper.getProfile();
        huodongId = huodongInfo.getId();
        huodongWrapper = wrapper;
    }

    /**
     * Maps taskType 0 to 4 to the matching detail screen and passes the outing and task ids; any
     * other type returns without navigating. For example, a task with taskType 2 opens
     * TaskDetailVoteActivity with its outingId and getTaskId() as extras.
     */
    void openTaskDetail(CommonTask task) {
        Intent intent;

        switch (task.taskType) {
            case 0: // common
                intent = new Intent(tabActivity, TaskDetailCommonActivity.class);
                break;
            case 1: // check-in
                intent = new Intent(tabActivity, TaskDetailCheckinActivity.class);
                break;
            case 2: // vote
                intent = new Intent(tabActivity, TaskDetailVoteActivity.class);
                break;
            case 3: // bill
                intent = new Intent(tabActivity, TaskDetailBillActivity.class);
                break;
            case 4: // check list
                intent = new Intent(tabActivity, TaskDetailCheckListActivity.class);
                break;
            default:
                return;
        }
        intent.putExtra("INTENT_PARAM_HDID", task.outingId);
        intent.putExtra("INTENT_PARAM_TASKID", task.getTaskId());
        // overridePendingTransition is called right after startActivity so the slide-in replaces
        // the default transition for this launch.
        startActivity(intent);
        tabActivity.overridePendingTransition(R.anim.slide_in_from_right, 0);
    }

    // refresh callback
    @Override
    public void onComplete() {
        // Pull-to-refresh handler: the reply is posted to handler with code 24706, and
        // handleMessage then ends the refresh indicator and redraws the list.
        MyApplication.getVbtsApiManager().syncObjectTimestamp(handler,
                24706,
                2,
                huodongId);
    }

    /**
     * Schedules two one-shot TimerTasks at 500 ms and 1000 ms, each on its own new Timer and so on
     * a background thread rather than the UI thread.
     */
    public void startTimers() {
        new Timer().schedule(new TaskScaleTimerTask(this), 500);
        new Timer().schedule(new TaskIconScaleTimerTask(this), 1000);

        // The link exists only after onCreateView has found it, so calls made earlier skip the
        // listener.
        if (taskListLink != null) {
            taskListLink.setOnClickListener(new TaskSelectFirstClickListener(this));
        }
    }

    /**
     * Redraws from the current DataStore copy of the outing. The add button is shown only to an
     * admin while the status is not 4, the completed state in the switch below.
     */
    public void refreshUi() {
    	if (this.addItem != null) {
            if (huodongInfo.isAdmin()
            		&& huodongInfo.getStatus() != 4)
                addItem.setVisible(true);
            else
                addItem.setVisible(false);    		
    	}

        // Drafts come before published tasks, and each group is read from its last index down to
        // 0. For example, two drafts and three tasks give draft1, draft0, task2, task1, task0.
        ArrayList<CommonTask> showTasks = new ArrayList<CommonTask>();
        Outting data = (Outting) DataStore.activities.get(huodongId);
        if (data != null) {
            int i;
            for (i = data.draftTasks.size()-1; i >=0 ; i--) {
                showTasks.add((CommonTask) data.draftTasks.valueAt(i));
            }
            for (i = data.tasks.size()-1; i >=0 ; i--) {
                showTasks.add((CommonTask) data.tasks.valueAt(i));
            }
            // adapter is null before onCreateView, after a failed restore in onCreateView, and
            // after onDestroy, so only the header is updated then.
            if (adapter != null) {
                adapter.setTasks(showTasks);
                if (adapter.getCount() == 0)
                    noTaskIndicator.setVisibility(View.VISIBLE);
                else
                	noTaskIndicator.setVisibility(View.GONE);
            }
            if (titleView != null)
                titleView.setText(data.getTitle());
            // The status text is whatever the wrapper returns from getPhoneNumber. Status 2 and
            // any value not listed leave the previous background unchanged.
            if (statusView != null){
                // status bar
                statusView.setText(huodongWrapper.getPhoneNumber());
                // set status bg
                
                switch (huodongWrapper.getProfile().getStatus()) {
                    case 0: // draft
                        statusView.setBackgroundResource(R.drawable.hd_state_draft_bg);
                        break;
                    case 1: // invite
                        statusView.setBackgroundResource(R.drawable.hd_state_bg);
                        break;
                    case 3: // on going
                        statusView.setBackgroundResource(R.drawable.hd_state_ongoing_bg);
                        break;
                    case 4: // completed
                        statusView.setBackgroundResource(R.drawable.hd_state_close_bg);
                        break;
                    default:
                        break;
                }               

            }
            if (huodongImage != null && data != null) {
                // A new default cover is decoded on each call and handed to ImageLoadTask together
                // with the outing and the file name "hddesc.jpg" to fill huodongImage.
                coverBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.hd_default_pic_2);
            	ImageLoadTask.loadInto(data.getId(), coverBitmap, huodongImage, data, "hddesc.jpg");
            }
        }

    }
    
    /**
     * Dispatches API replies by msg.what; in these messages, arg1 holds the result code, 0 meaning
     * success, and obj holds the task where one is involved.
     */
    @Override
    public boolean handleMessage(Message msg) {
    	int rc; 
    	
        switch (msg.what) {
            case 24583: // task created
            	MyApplication.getInstance().hideTaskList();
                // On success the new task's reminder is scheduled. On failure the task gets status
                // 2, the same value onItemClick treats as an editable draft, and goes into the
                // outing's drafts so refreshUi lists it in the draft group.
                if (msg.arg1 == 0) {
                    ((CommonTask)msg.obj).scheduleReminder();
                    Toast.makeText(tabActivity.getApplicationContext(), "任务发布成功", Toast.LENGTH_SHORT).show();
                } else {
                    CommonTask task = (CommonTask)msg.obj;
                    Toast.makeText(tabActivity.getApplicationContext(), "任务发布失败，已存为草稿\r\n"
                                   + HttpApi.getErrorStr(msg.arg1),
                            Toast.LENGTH_SHORT).show();
                    // keep the task as a draft
                    task.setStatus(2);
                    if (DataStore.activities.get(task.outingId) != null)
                        ((Outting) DataStore.activities.get(task.outingId)).putDraftTask(task);
                    else
                        Logger.log(Logger.levelWarn, "TaskListActivity", "handle TASK_CREATE, cannot find the outting.");
                }
                refreshUi();
                // After either outcome the outing is flagged as updated, and MainActivity, if
                // registered, gets tab action 0 when the user owns the outing and 1 otherwise.
                huodongInfo.setTaskUpdated(true, true);
                
                MainActivity mainAct = (MainActivity)MyApplication.getActivity("MainActivity");
                if (mainAct != null) {
                	if (huodongInfo.isOwner())
                		mainAct.onTabAction(0);
                	else
                		mainAct.onTabAction(1);
                }
                break;
            case 24706: // huodong refreshed
                if (taskListView != null)
                    taskListView.refreshComplete(msg.arg1 == 0);
                refreshUi();
                break;
            // Reply to getTaskFullUpdate from onItemClick; the dialog shown there is closed before
            // the detail screen opens.
            case 24696: // full task loaded, open it
                loadingDialog.dismissLoading();
                loadingDialog = null;
                openTaskDetail((CommonTask)msg.obj);
                break;
            // Dismisses the loading dialog shown for the deletion and redraws without the deleted
            // task.
            case 24587: // task deleted
                loadingDialog.dismissLoading();
                loadingDialog = null;
                refreshUi();
                break;
                
            // Only a failed quit is reported; on success nothing changes here.
            case 24728: // quit huodong
            	rc = msg.arg1;
            	if (rc != 0) {
            		Toast.makeText(tabActivity.getApplicationContext(), 
            				"退出失败！\r\n" + HttpApi.getErrorStr(rc), Toast.LENGTH_SHORT).show();
            	}
            	
            	break;
            	
            default:
                if (MyApplication.debugLogging)
                    Logger.log(Logger.levelWarn, "TaskCreateBillActivity",
                            String.format("debug: unknown msg  0x%x.", msg.what));
                break;
        }
        // Every code, known or not, is reported as handled.
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type, so this fragment only works inside InHuodongTabActivity.
        this.tabActivity = (InHuodongTabActivity) activity;
        if (MyApplication.debugLogging)
            Log.d("FragmentInHuodongTask", "onAttach");
    }

    /**
     * On re-creation the outing is restored from the bundle before the menu and handler are set
     * up; the return value is ignored here because onCreateView restores again and acts on its own
     * result.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        // get hdid from savedState
        if (savedState != null) {
            restoreState(savedState);
        }
        setHasOptionsMenu(true);
        handler = new Handler(this);
    }

    /**
     * Edit, statistics and status are always hidden. With an outing bound, add needs admin rights,
     * quit is for members who are not the outing's user, delete is only for that user, and all
     * three need a status other than 4. Remove appears only at status 4. For example, at status 4
     * only remove is visible.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.inhuodong, menu);
        
        this.editItem = menu.findItem(R.id.edit);
        this.editItem.setVisible(false);
        this.staticsItem = menu.findItem(R.id.statics);
        this.staticsItem.setVisible(false);
        this.statusItem = menu.findItem(R.id.status);
        this.statusItem.setVisible(false);

    	if (this.huodongInfo != null) {

    		this.addItem = menu.findItem(R.id.add);
            if (this.huodongInfo.isAdmin()
	            		&& this.huodongInfo.getStatus() != 4)
	            this.addItem.setVisible(true);
	        else {
	            this.addItem.setVisible(false);    		
	        }
	        this.quitItem = menu.findItem(R.id.quit);
	        if (DataStore.getCurrentUserId() != this.huodongInfo.people.getUserId()
	        		&& this.huodongInfo.getStatus() != 4)
	        	this.quitItem.setVisible(true);
	        else
	        	this.quitItem.setVisible(false);
	        this.deleteItem = menu.findItem(R.id.delete);
	        if (DataStore.getCurrentUserId() == this.huodongInfo.people.getUserId()
	        		&& this.huodongInfo.getStatus() != 4)
	        	this.deleteItem.setVisible(true);
	        else
	        	this.deleteItem.setVisible(false);
	        this.removeItem = menu.findItem(R.id.remove);
	        if (this.huodongInfo.getStatus() == 4)
	        	this.removeItem.setVisible(true);
	        else
	        	this.removeItem.setVisible(false);	        
    	}
    	else {    		
            // Without an outing every item is hidden, and addItem, quitItem, deleteItem and
            // removeItem stay null.
            menu.findItem(R.id.add).setVisible(false);
            this.editItem.setVisible(false);
            this.staticsItem.setVisible(false);
            this.statusItem.setVisible(false);
            menu.findItem(R.id.quit).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.remove).setVisible(false);
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedState) {
        // A failed restore returns the bare inflated view, leaving the list, adapter and header
        // fields null; refreshUi and onResume check for that.
        View view = inflater.inflate(R.layout.activity_task_list, container, false);
        
        // get hdid from savedState
        if (savedState != null) {
            if (restoreState(savedState))
                Logger.log(Logger.levelDebug, "FragmentInHuodongTask", "onCreateView.recover success");
            else{
                Logger.log(Logger.levelDebug, "FragmentInHuodongTask", "onCreateView.recover failed");
                return view;
            }
        }
        // get task list view
        taskListView = (RefreshableListView) view.findViewById(R.id.tasklist);

        // use to fill the listview.
        adapter = new TaskListAdapter(tabActivity);
        // The fragment is registered as the refresh listener, so finishing a pull calls
        // onComplete.
        taskListView.setAdapter(adapter);
        taskListView.setonRefreshListener(this);
        taskListView.setOnItemClickListener(this); 
        taskListView.setOnItemLongClickListener(this);
        
        // status icon
        statusView = (TextView) view.findViewById(R.id.status);
            
        // title
        titleView = (TextView) view.findViewById(R.id.huodongtitile);

        // get the task list link & icon
        taskListLink = (TextView) view.findViewById(R.id.task_list);
        taskListIcon = (ImageView) view.findViewById(R.id.task_list_icon);
        noTaskIndicator = (TextView) view.findViewById(R.id.no_task_indicator);
        
        huodongImage = (ImageView)view.findViewById(R.id.huodongimage);
    
        // 16:9 header sized to the screen width minus 20dp
        RelativeLayout word = (RelativeLayout)view.findViewById(R.id.huodong);
        // The header is 16:9 at the screen width minus 20 dp, dividing before multiplying in
        // integer math. For example, 1080 px minus 60 px at 3x density gives 1020, 1020/16 = 63,
        // and 63*9 = 567.
        int wordHeight = AppUtils.getScreenWidth(tabActivity)-AppUtils.dpToPx(tabActivity, 20);
        word.getLayoutParams().height = wordHeight/16*9;
        huodongImage.getLayoutParams().height = wordHeight/16*9;
        
        // register in the activity manager
        MyApplication.putHandler("TaskListActivity", handler);
        MyApplication.putActivity("TaskListActivity", this.getActivity());
            
        // start timers
        startTimers();
        
        return view;
    }

    /**
     * Unregisters from MyApplication before dropping the handler, then detaches the list listeners
     * so the list no longer calls back into this fragment, and recycles the last cover bitmap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication.removeHandler("TaskListActivity");
        MyApplication.removeActivity("TaskListActivity");
        handler = null;
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (taskListView != null) {
            taskListView.setOnItemClickListener(null);
        	taskListView.setOnItemLongClickListener(null);
        	taskListView.setonRefreshListener(null);
        	taskListView = null;
        }
        
        if (this.coverBitmap != null) {
        	this.coverBitmap.recycle();
        	this.coverBitmap = null;
        }

        
        if (MyApplication.debugLogging)
            Log.d("FragmentInHuodongTask", "onDestroy");
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops using the activity it was attached to after detaching;
        // restoreState can look one up again.
        this.tabActivity = null;
    }
       
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // List positions are one higher than adapter positions, so row position 1 shows adapter
        // item 0.
        CommonTask task = (CommonTask)adapter.getItem(position-1);
        if (task == null) return;
        
        // first, check for draft task editing.
        if (task.refreshStatus() == 2) {
            Intent intent;
                
            switch (task.taskType) {
                case 0: // common
                    intent = new Intent(tabActivity, TaskCreateCommonActivity.class);
                    break;
                case 1: // check-in
                    intent = new Intent(tabActivity, TaskCreateCheckInActivity.class);
                    break;
                case 2: // vote
                    intent = new Intent(tabActivity, TaskCreateVoteActivity.class);
                    break;
                case 3: // bill
                    intent = new Intent(tabActivity, TaskCreateBillActivity.class);
                    break;
                case 4: // check list
                    intent = new Intent(tabActivity, TaskCreateCheckListActivity.class);
                    break;
                default:
                    return;
            }
            
            intent.putExtra("INTENT_PARAM_HDID", task.outingId);
            intent.putExtra("INTENT_PARAM_TASKID", task.getTaskId());
            intent.putExtra("INTENT_PARAM_ACTION", 1);
            startActivity(intent);
            tabActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
        }
        else if (task.hasPendingChanges()) 
        {
            loadingDialog = new LoadingDialog(tabActivity);
            loadingDialog.showLoading();
            MyApplication.getVbtsApiManager()
                .getTaskFullUpdate(handler, 24696, task);
        } 
        else 
        {
            openTaskDetail(task);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Only the task's assigner gets a dialog. Bill tasks (type 3) get a notice that they
        // cannot be deleted, and other types get a confirmation whose positive button hands the
        // task to TaskDeleteConfirmListener.
        final CommonTask task = (CommonTask)adapter.getItem(position-1);
        if (task.assignerId == DataStore.getCurrentUserId()) {
            // bill tasks cannot be deleted
            if (task.taskType == 3) {
                new AlertDialog.Builder(tabActivity)
                .setTitle("删除任务")
                .setIcon(android.R.drawable.ic_delete)
                .setMessage("不能删除记账")
                .setPositiveButton("确定", null)
                .show();            
            }
            else {
	            new AlertDialog.Builder(tabActivity)
	                    .setTitle("删除任务")
	                    .setIcon(android.R.drawable.ic_delete)
	                    .setMessage("任务删除后无法恢复。\r\n\r\n确定删除?")
	                    .setPositiveButton("确定", new TaskDeleteConfirmListener(this, task))
	                    .setNegativeButton("取消", null)
	                    .show();
            }
        }
        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }
    
    /**
     * Home starts MainActivity and finishes the tab activity. Delete, quit and remove each open a
     * confirmation dialog whose buttons hand control to the matching listener. Every item,
     * including unmatched ones, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	AlertDialog.Builder dialog;
    	
        switch (item.getItemId()) {
            case android.R.id.home:
            	// app icon in action bar clicked; go home
                Intent intent = new Intent(tabActivity, MainActivity.class);
                startActivity(intent);
                tabActivity.finish();
                break;
            case R.id.add:
                showTaskTypeDialog();
                break;
            case R.id.delete:
            	dialog = new AlertDialog.Builder(getActivity());
            	dialog.setTitle("取消活动？");
            	dialog.setMessage("活动成员将收到活动取消的消息。");
            	dialog.setPositiveButton("确认", new ActivityCancelListener(this));
            	dialog.setNegativeButton("放弃", new TaskDialogNoOpListener(this));
            	dialog.show();
            	break;  
            case R.id.quit:
            	dialog = new AlertDialog.Builder(getActivity());
            	dialog.setTitle("退出活动？");
            	dialog.setMessage("活动成员将收到你退出的消息。");
            	dialog.setPositiveButton("确认", new ActivityQuitListener(this));
            	dialog.setNegativeButton("放弃", new TaskDialogNoOpListenerB(this));
            	dialog.show();
            	break;
            case R.id.remove:
            	dialog = new AlertDialog.Builder(getActivity());
            	dialog.setTitle("删除活动记录？");
            	dialog.setMessage("删除后可能无法回复！");
            	dialog.setPositiveButton("确认", new ActivityDeleteListener(this));
            	dialog.setNegativeButton("放弃", new TaskDialogNoOpListenerC(this));
            	dialog.show();
            	break;	            	
       }
        return true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every return to the screen, then flags the outing's tasks as updated with
        // (false, true).
        refreshUi();
        if (huodongInfo != null)
            huodongInfo.setTaskUpdated(false, true);
        
        // Repeats the empty-list check from refreshUi so the indicator is also set when the outing
        // is missing from DataStore but the adapter exists.
        if (adapter != null) {
            if (adapter.getCount() == 0)
                noTaskIndicator.setVisibility(View.VISIBLE);
            else
                noTaskIndicator.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        
        // Only the id is saved; restoreState rebuilds the outing, wrapper and profile from
        // DataStore under this same key.
        savedState.putInt("INTENT_PARAM_HDID", huodongId);
        Logger.log(Logger.levelDebug, "FragmentInHuodongTask", "onSaveInstanceState: hdid" + huodongId);
    }
}
