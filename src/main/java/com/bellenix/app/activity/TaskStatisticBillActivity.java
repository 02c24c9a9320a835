/*
 * Shows the cost, income and balance totals of a bill task, with one list row per assignee, in a
 * window docked to the bottom of the screen. onCreate finds the task in DataStore, asks the API
 * manager for a fresh summary and shows a loading dialog. handleMessage then redraws from the task
 * object. onResume also redraws from whatever the cached task holds, and the destroyed flag stops
 * late replies from touching the closed screen.
 */
package com.bellenix.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.adapter.BilleeAdapter;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.task.BillTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;

public class TaskStatisticBillActivity extends Activity implements Handler.Callback,
		View.OnClickListener {
	BillTask bill;

	BilleeAdapter summaryAdapter;

	Handler handler = new Handler(this);
	int posHeight = 0;
	LoadingDialog loading = new LoadingDialog(TaskStatisticBillActivity.this);
	private boolean destroyed = false;

	private TextView totalCostText, totalIncomeText, totalBalanceText,
			syncDateText;
	private ListView eeListView;

	/**
	 * Reads the totals straight from the task object. The sync date is written only when present,
	 * and the balance turns red only when negative.
	 */
	void updateSummary() {
		totalCostText.setText(AppUtils.formatMoney(bill.totalCost));
		totalIncomeText.setText(AppUtils.formatMoney(bill.totalIncome));
		totalBalanceText.setText(AppUtils.formatMoney(bill.totalBalance));
		if (bill.syncDate != null) {
			syncDateText.setText(AppUtils.formatDateOrTime(bill.syncDate));
		}
		if (bill.totalBalance < 0) {
			totalBalanceText.setTextColor(getResources().getColor(R.color.red));
		}

		ArrayList items = new ArrayList();
		// Adds one row per assignee value, in the map's index order.
		for (int i = 0; i < bill.assignees.size(); i++) {
			items.add(bill.assignees.valueAt(i));
		}
		summaryAdapter.replaceItems(items);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Replies that arrive after onDestroy are ignored.
		if (destroyed) {
			return true;
		}
		loading.dismiss();
		switch (msg.what) {
		case 24585:
			// The summary redraws on success and failure alike; only a success (arg1 0) updates
			// the sync date first.
			if (msg.arg1 == 0) {
				bill.initSyncDate();
			}
			updateSummary();
			break;

		default:
			break;
		}
		return true;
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
		setContentView(R.layout.activity_task_statistic_bill);

		bill = (BillTask) DataStore.getActivityItem(
				getIntent().getIntExtra("INTENT_PARAM_HDID", 0),
				getIntent().getIntExtra("INTENT_PARAM_TASKID", 0));
		if (bill == null) {
			Logger.log(Logger.levelWarn, "TaskStatisticBillActivity",
					"onCreate() invalid task.");
			finish();
			return;
		}
		posHeight = getIntent().getIntExtra("INTENT_PARAM_POS_HEIGHT",
				0);

		totalCostText = (TextView) findViewById(R.id.tvtotalcost);
		totalIncomeText = (TextView) findViewById(R.id.tvtotalincome);
		totalBalanceText = (TextView) findViewById(R.id.tvtotalbalance);
		eeListView = (ListView) findViewById(R.id.billeelist);
		syncDateText = (TextView) findViewById(R.id.tvsyncdate);

		summaryAdapter = new BilleeAdapter(this);
		eeListView.setAdapter(summaryAdapter);

		setFinishOnTouchOutside(true);

		MyApplication.getVbtsApiManager().getBillTaskSummary(handler,
				24585, bill, false, null,
				false);
		loading.show();

	}

	@Override
	protected void onDestroy() {
		// The flag is set first, then queued messages are removed and the dialog dismissed, so no
		// reply can act on the closed activity.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		loading.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Same bottom-docked, full-width layout as the single bill screen, with the intent height
		// used only when nonzero.
		super.onResume();
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		if (posHeight != 0) {
			params.height = posHeight;
		}
		this.getWindow().setAttributes(params);
		updateSummary();
	}
}
