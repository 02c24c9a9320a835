/*
 * Shows one bill-type task from an outing held in DataStore: its header fields, its bill list with
 * a spending total, and action-bar items to add a bill, open the bill summary or close the task.
 * The outing id and task id come from saved state or the launching intent, and onCreate finishes
 * the screen if either lookup fails. Which menu items show depends on whether the task is in state
 * 1 (read-only) and whether the current user is its assigner. Server results reach handleMessage
 * through the handler, which dismisses the loading dialog and updates the views. Bill clicks open
 * edit or view screens, and a long press offers deletion through BillDeleteListener.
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
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.adapter.BillAdapter;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.noneui.task.BillTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

public class TaskDetailBillActivity
	extends BaseFragmentActivity
	implements Handler.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
	{
	/**
	 * Cached task shown by this screen; set in onCreate and replaced by reload with a fresh lookup
	 * under the same ids.
	 */
	BillTask task;

	private TextView taskNameView;
	private TextView taskStatusView;
	private ImageView priorityIcon;
	private TextView taskEndValueView;
	private TextView taskDescView;
	private TextView billTotalView;
	private ListView billListView;
	private View breakLineView;
	private View mainLayout;
	private MenuItem commitMenuItem;
	private MenuItem statisticsMenuItem;
	private MenuItem assignMenuItem;
	private MenuItem refuseMenuItem;
	private MenuItem closeMenuItem;
	private ActionBar actionBar;
	private BillAdapter billAdapter;

	/**
	 * Outing and task ids, 0 until read; saved in onSaveInstanceState so a recreated activity can
	 * repeat the DataStore lookup.
	 */
	private int hdId = 0;
	private int taskId = 0;

	/**
	 * Created with this activity as callback, so every message posted to it is handled by
	 * handleMessage.
	 */
	Handler handler = new Handler(this);
	LoadingDialog progressHelper = new LoadingDialog(this);

	/**
	 * Does nothing until onCreateOptionsMenu has set the menu fields or while task is null; runs
	 * from that method, onResume, reload and after a successful close. Only commitMenuItem is
	 * checked, because all the items are assigned together.
	 */
	void updateMenuItems()
		{
		if (task != null && commitMenuItem != null)
			{
			commitMenuItem.setTitle("记一笔");
			statisticsMenuItem.setTitle("账单汇总");
			closeMenuItem.setTitle("结束任务");
			if (task.getState() == 1)
				{
				//因为不能add item，所以只能hide
				commitMenuItem.setVisible(false);
				statisticsMenuItem.setShowAsAction(2);
				closeMenuItem.setVisible(false);
				}
			else
				{
				commitMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// In the open state, commit is always shown; a non-assigner sees statistics in the
				// bar and no close item, while the assigner gets both in the overflow.
				if (task.assignerId != DataStore.getCurrentUserId())
					{
					//不是自己的任务，隐藏“关闭按钮”
					statisticsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					closeMenuItem.setVisible(false);
					}
				else
					{
					statisticsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
					closeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
					}
				}
			}
		}

	/**
	 * Redraws the total from task.totalCost and swaps the adapter's items for task.bills; it needs
	 * the views and adapter built in onCreate.
	 */
	public void refreshBillTotal()
		{
		billTotalView.setText(String.format("总计支出: %s", AppUtils.formatMoney(task.totalCost)));
		billAdapter.replaceItems(task.bills);
		}

	/**
	 * Re-reads the task after a notice refetched it, and redraws its status, bills and menu.
	 */
	public void reload()
		{
		BillTask t = (BillTask) DataStore.getActivityItem(hdId, taskId);
		// A null billAdapter means onCreate never reached view setup, so there is nothing to
		// redraw.
		if (t == null || billAdapter == null)
			{
			return;
			}
		task = t;
		taskStatusView.setText(task.getStatusText(true));
		refreshBillTotal();
		updateMenuItems();
		}

	/**
	 * Runs once per creation, including recreation: when priority is not 2 and decision is 4, it
	 * calls joinTask2(1) on the task.
	 */
	void markTaskStarted()
		{
		if (task.priority != 2 && task.decision == 4)
			{
			task.joinTask2(1);
			}
		}

	@Override
	public boolean handleMessage(Message msg)
		{
		// Dismissed first for every message, unknown ones included, so the dialog never outlives a
		// reply.
		progressHelper.dismiss();
		switch (msg.what)
			{
			// Close-task reply, with arg1 0 as success; on success, the status is set to 1 locally
			// so the menu hides commit and close and the status text updates without a refetch.
			case 24586:
				if (msg.arg1 == 0)
					{
					task.setStatus(1);
					updateMenuItems();
					taskStatusView.setText(task.getStatusText(true));
					}
				else
					{
					Logger.log(Logger.logTag, "TaskDetailBillctivity", "handle TASK_CLOSE, return not RET_OK");
					Toast.makeText(getApplicationContext(), "结束任务失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT)
						.show();
					}
				break;

			// Bill-deletion reply; on success, the total and list are redrawn from the task's
			// current totalCost and bills.
			case 24601:
				if (msg.arg1 == 0)
					{
					refreshBillTotal();
					}
				else
					{
					Logger.log(Logger.logTag, "TaskListActivity", "handle DEL_A_BILL, return not RET_OK");
					Toast.makeText(getApplicationContext(), "删除账单失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT)
						.show();
					}
				break;

			default:
				if (MyApplication.debugLogging)
					{
					Logger.log(Logger.logTag, "TaskDetailBillActivity",
							String.format("debug: unknown msg  0x%x.", msg.what));
					}
				break;
			}

		// Every message counts as handled.
		return true;
		}

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail_bill);
		// Saved state wins over the intent; both use the same key names.
		if (savedInstanceState != null)
			{
			hdId = savedInstanceState.getInt("INTENT_PARAM_HDID");
			taskId = savedInstanceState.getInt("INTENT_PARAM_TASKID");
			}
		else
			{
			if (getIntent() == null)
				{
				Logger.log(Logger.logTag, "TaskDetailBillActivity", "onCreate() no outtingId and taskId");
				this.finish();
				return;
				}

			// Missing extras become 0, and that id then fails or matches in the DataStore lookup
			// below.
			hdId = getIntent().getIntExtra("INTENT_PARAM_HDID", 0);
			taskId = getIntent().getIntExtra("INTENT_PARAM_TASKID", 0);

			}

		// finish() does not return, so the else-if chain is what skips view setup when the task or
		// outing is missing.
		task = (BillTask) DataStore.getActivityItem(hdId, taskId);
		if (task == null)
			{
			Logger.log(Logger.logTag, "TaskDetailBillActivity", "onCreate() invalid task " + taskId);
			this.finish();
			}
		else if (DataStore.activities.get(hdId) == null)
			{
			Logger.log(Logger.logTag, "TaskDetailBillActivity", "onCreate() invalid outting " + hdId);
			this.finish();
			}
		else
			{
			// The home button, with a back icon, is handled in onOptionsItemSelected by finishing.
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.back_small_grey);
			Outting out = (Outting) DataStore.activities.get(hdId);
			setTitle(out.getTitle());

			actionBar = getSupportActionBar();
			actionBar.show();

			taskNameView = (TextView) findViewById(R.id.taskname);
			taskStatusView = (TextView) findViewById(R.id.taskstatus);
			priorityIcon = (ImageView) findViewById(R.id.ivtaskpriority);
			taskEndValueView = (TextView) findViewById(R.id.taskendvalue);
			taskDescView = (TextView) findViewById(R.id.taskdesc);
			billTotalView = (TextView) findViewById(R.id.billtotal);
			billListView = (ListView) findViewById(R.id.billlist);

			breakLineView = findViewById(R.id.breakline);
			mainLayout = findViewById(R.id.lymain);

			taskNameView.setText(task.title);
			taskStatusView.setText(task.getStatusText(true));

			// Only priorities 0, 1 and 2 set an icon; other values keep the layout's image.
			switch (task.priority)
				{
			case 0:
				priorityIcon.setImageResource(R.drawable.prioritylow);
				break;
			case 1:
				priorityIcon.setImageResource(R.drawable.prioritymedium);
				break;
			case 2:
				priorityIcon.setImageResource(R.drawable.priorityhigh);
				break;
				}

			//任务描述
			taskDescView.setText(task.description);

			//任务期限
			if (task.dueDate == null)
				{
				taskEndValueView.setText("未设定");
				}
			else
				{
				taskEndValueView.setText(AppUtils.formatDateTime(task.dueDate));
				}

			billAdapter = new BillAdapter(this);
			billListView.setOnItemClickListener(this);

			//只读情况，不show context menu
			if (task.getState() != 1)
				{
				// Attached only once at creation; onItemLongClick checks the state again because a
				// close can move the task to state 1 later.
				billListView.setOnItemLongClickListener(this);
				}
			billListView.setAdapter(billAdapter);

			AppUtils.disableMenuKey(this);

			markTaskStarted();
			}
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.task_detail, menu);
		// Assign and refuse are hidden on this screen; the other items are then adjusted by
		// updateMenuItems.
		commitMenuItem = menu.findItem(R.id.taskcomit);
		statisticsMenuItem = menu.findItem(R.id.taskstatistics);
		assignMenuItem = menu.findItem(R.id.taskassign);
		refuseMenuItem = menu.findItem(R.id.refuse);
		closeMenuItem = menu.findItem(R.id.taskclose);

		commitMenuItem.setIcon(R.drawable.menu_billtask_newbill);
		statisticsMenuItem.setIcon(R.drawable.creditcard);
		assignMenuItem.setVisible(false);
		refuseMenuItem.setVisible(false);
		closeMenuItem.setIcon(R.drawable.menu_task_close);
		updateMenuItems();
		return true;
		}

	@Override
	public void onDestroy()
		{
		super.onDestroy();
		}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
		{
		Bill item = (Bill) billAdapter.getItem(position);

		Intent intent;

		//自己建的bill，任务未结束，可以改
		if (item.billerUid == DataStore.getCurrentUserId() && task.getState() != 1)
			{
			intent = new Intent(getApplicationContext(), TaskSingleBillActivity.class);
			intent.putExtra("INTENT_PARAM_ACTION", 2);
			}
		else
			{
			intent = new Intent(getApplicationContext(), TaskViewSingleBillActivity.class);
			}

		intent.putExtra("INTENT_PARAM_TASKID", task.getId());
		intent.putExtra("INTENT_PARAM_HDID", task.outingId);
		intent.putExtra("INTENT_PARAM_BILLID", item.getId());
		intent.putExtra("INTENT_PARAM_BILL_SUBMITTER", item.billerUid);
		// Passes the space below the break line: for example, a 1200 px layout with the line's top
		// at 400 passes 800. Commit and statistics pass the same value.
		intent.putExtra("INTENT_PARAM_POS_HEIGHT", mainLayout.getHeight() - breakLineView.getTop());

		startActivity(intent);
		}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
		{

		String dlgTitle = "删除账单";

		Bill item = (Bill) billAdapter.getItem(position);
		if (item.billerUid == DataStore.getCurrentUserId() && task.getState() != 1)
			{
			String dlgMsg = String.format("本记录（￥金额%s）删除后无法恢复，确定删除?", AppUtils.formatMoney(item.amount));

			//自己的账单
			new AlertDialog.Builder(this).setTitle(dlgTitle)
				.setIcon(android.R.drawable.ic_delete)
				.setMessage(dlgMsg)
				.setPositiveButton("确定", new BillDeleteListener(this, item))
				.setNegativeButton("取消", null)
				.show();
			}
		// Returns true even when no dialog is shown, so the long press is consumed.
		return true;
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
		{
		boolean retv = false;
		switch (keyCode)
			{
		// Back and home both open the outing's tab screen on tab 2 with a slide-out animation
		// instead of the default finish; returning true stops the default handling.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			{
			Intent departureIntent = new Intent(this, InHuodongTabActivity.class);
			departureIntent.putExtra("huodong_id", hdId);
			departureIntent.putExtra("tabId", 2);
			startActivity(departureIntent);
			this.overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
			retv = true;
			}
			break;

			default:
				return false;
			}
		return retv;
		}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		// Handle item selection
		switch (item.getItemId())
			{
			case android.R.id.home:
				this.finish();
				break;

			case R.id.taskcomit:
				Intent intent = new Intent(this.getApplicationContext(), TaskSingleBillActivity.class);
				intent.putExtra("INTENT_PARAM_TASKID", task.getId());
				intent.putExtra("INTENT_PARAM_HDID", task.outingId);
				// Action 1 opens the bill screen to create a bill, while onItemClick uses 2 to
				// edit an existing one.
				intent.putExtra("INTENT_PARAM_ACTION", 1);
				intent.putExtra("INTENT_PARAM_POS_HEIGHT", mainLayout.getHeight() - breakLineView.getTop());
				startActivity(intent);
				this.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
				break;

			case R.id.taskstatistics:
				Intent intent2 = new Intent(this, TaskStatisticBillActivity.class);
				intent2.putExtra("INTENT_PARAM_TASKID", task.getId());
				intent2.putExtra("INTENT_PARAM_HDID", task.outingId);
				intent2.putExtra("INTENT_PARAM_POS_HEIGHT", mainLayout.getHeight() - breakLineView.getTop());

				startActivity(intent2);
				break;

			case R.id.taskclose: // 结束任务提示框
				final String dlgTitle = "结束任务";
				final String dlgMsg = String.format("结束记账任务后，无法再创建新的记账任务。\r\n确定结束？");

				// The positive button hands this activity to CloseTaskListener; cancel just
				// dismisses.
				new AlertDialog.Builder(this).setTitle(dlgTitle)
					.setIcon(R.drawable.errorreminder)
					.setMessage(dlgMsg)
					.setPositiveButton("确定", new CloseTaskListener(this))
					.setNegativeButton("取消", null)
					.show();
				break;

			default:
				break;
			}
		// Reports every item as handled, unknown ids included.
		return true;
		}

	@Override
	public void onResume()
		{
		super.onResume();
		// Redraws the menu and bills on every return, so bills added or edited in the child
		// screens show up.
		updateMenuItems();
		refreshBillTotal();
		}

	@Override
	protected void onSaveInstanceState(Bundle outState)
		{
		super.onSaveInstanceState(outState);
		// Stores the ids under the same keys that onCreate reads from the intent.
		outState.putInt("INTENT_PARAM_HDID", hdId);
		outState.putInt("INTENT_PARAM_TASKID", taskId);
		}
	}
