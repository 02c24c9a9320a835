/*
 * Popup activity showing completion statistics for a check-list task. onCreate looks up the task
 * from the DataStore by the activity and task id extras and finishes at once if none is found.
 * Otherwise it binds the views, asks the API manager for check-list status with what code 24585
 * and shows a loading dialog. handleMessage closes the dialog and refreshes the item and people
 * figures and the result list. onResume docks the window at the bottom at full width.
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
import com.bellenix.app.adapter.CheckListResultAdapter;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.task.CheckListTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

public class TaskStatisticCheckListActivity extends Activity implements Handler.Callback, View.OnClickListener {
	/**
	 * Built with this activity as callback on the thread creating the activity, so replies reach
	 * handleMessage on that thread and may touch views.
	 */
	Handler handler = new Handler(this);
	/**
	 * Zero means the height from the layout is kept in onResume.
	 */
	int popupHeight = 0;
	LoadingDialog helper = new LoadingDialog(this);
	
	private TextView itemTotalView, itemActualView, itemRateView, peopleTotalView, peopleActualView, peopleRateView;
	private ListView resultList;
	private TextView syncDateView;
	private TextView itemLabelView, peopleLabelView;
	
	CheckListTask task;
	CheckListResultAdapter adapter;

	void refreshStatistics() {
		if (task.syncDate != null) syncDateView.setText(AppUtils.formatDateOrTime(task.syncDate));
		// Finished items are the total minus the unfinished; for example, 10 items with 3
		// unfinished gives 7.
		int actualitem = task.items.size() - task.countUnfinished();
		// Finished people are the people count minus those still counted as assigned.
		int actualpeople = task.getPeopleCount() - task.countAssigned();
		
		int totalChecks = task.items.size();
		int totalPeople = task.getPeopleCount();
		
		itemTotalView.setText(String.valueOf(totalChecks) + "项");
		// When everything is finished the label says so, and the count and rate views are hidden
		// instead of filled.
		if (actualitem == totalChecks) {
			itemLabelView.setText("全部完成");
			itemActualView.setVisibility(View.GONE);
			itemRateView.setVisibility(View.GONE);
		} else {
			itemActualView.setText(String.valueOf(actualitem) + "项");
			// Red marks less than half done, tested by doubling to avoid division: 4 of 10 gives 8
			// < 10, so red; 7 of 10 gives 14, so not red.
			if ((actualitem * 2) < totalChecks) itemRateView.setTextColor(getResources().getColor(R.color.red));
			itemRateView.setText(" ("+ AppUtils.formatPercent(actualitem, totalChecks) + ")");
		}
		
		peopleTotalView.setText(String.valueOf(totalPeople) + "人");
		if (actualpeople == totalPeople) {
			peopleLabelView.setText("全部完成");
			peopleActualView.setVisibility(View.GONE);
			peopleRateView.setVisibility(View.GONE);
		} else {
			peopleActualView.setText(String.valueOf(actualpeople) + "人");
			// Same under-half rule for people, compared with the same people count used for
			// totalPeople.
			if ((actualpeople * 2) < task.getPeopleCount()) peopleRateView.setTextColor(getResources().getColor(R.color.red));
			peopleRateView.setText(" ("+ AppUtils.formatPercent(actualpeople, totalPeople) + ")");
		}
		// The result list is reloaded from the task's item list on every refresh.
		adapter.setItems(task.items);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The loading dialog closes for any message, including unhandled what codes.
		helper.dismiss();
		
		switch(msg.what) {
		case 24585:
			// arg1 of 0 is taken as a successful fetch, so only then is the sync date renewed; the
			// refresh below still shows whatever data the task holds.
			if (msg.arg1 == 0) {
				task.initSyncDate();
			}
			// start it regardless whether we have fresh data of not
			refreshStatistics();
			break;
		}
		
		return true;
	}
	
	@Override
	public void onClick(View aView) {
		aView.getId();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_statistic_checklist);
		
		// Missing extras default to 0 for both ids.
		task = (CheckListTask)DataStore.getActivityItem(getIntent().getIntExtra("INTENT_PARAM_HDID", 0), getIntent().getIntExtra("INTENT_PARAM_TASKID", 0));
		if (task == null) {
			Logger.log(Logger.logTag, "TaskStatisticCheckListActivity", "onCreate() invalid task.");
			finish();
			return;
		}
		
		popupHeight = getIntent().getIntExtra("INTENT_PARAM_POS_HEIGHT", 0);
		
		itemTotalView = (TextView)findViewById(R.id.tvitemtotalnum);
		itemActualView = (TextView)findViewById(R.id.tvitemactualnum);
		itemRateView = (TextView)findViewById(R.id.tvitemactualrate);
		peopleTotalView = (TextView)findViewById(R.id.tvpeopletotalnum);
		peopleActualView = (TextView)findViewById(R.id.tvpeopleactualnum);
		peopleRateView = (TextView)findViewById(R.id.tvpeopleactualrate);
		resultList = (ListView)findViewById(R.id.resultlist);
		syncDateView = (TextView)findViewById(R.id.tvsyncdate);
		itemLabelView = (TextView)findViewById(R.id.itemlabel3);
		peopleLabelView = (TextView)findViewById(R.id.peoplelabel3);

		adapter = new CheckListResultAdapter(this);
		resultList.setAdapter(adapter);
		
		// Touching outside the popup finishes the activity.
		setFinishOnTouchOutside(true);
		// The reply comes back to handleMessage through handler with what 24585, matching the case
		// handled there.
		MyApplication.getVbtsApiManager().getCheckListStatus(handler, 24585, task, false, null, false);
		helper.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// A zero height from the intent leaves the window height unchanged.
		if (popupHeight != 0) lp.height = popupHeight;
		getWindow().setAttributes(lp);
	}
}
