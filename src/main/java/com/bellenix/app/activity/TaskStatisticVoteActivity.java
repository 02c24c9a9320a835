/*
 * Popup activity showing how many people have voted in a vote task, plus its per-option results.
 * It follows the same flow as the check-list statistics popup. The task is loaded from the
 * DataStore by id extras, and the activity finishes if it is missing. Vote details are then
 * requested with what code 24585, and the loading dialog closes when the reply arrives. The counts
 * and result list are then refreshed, and onResume docks the window at the bottom.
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
import com.bellenix.app.adapter.VoteResultAdapter;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.task.VoteTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

public class TaskStatisticVoteActivity extends Activity implements Handler.Callback, View.OnClickListener {
	Handler handler = new Handler(this);
	int popupHeight = 0;
	LoadingDialog helper = new LoadingDialog(this);
	
	private TextView totalNumView, actualNumView, actualRateView;
	private ListView resultList;
	private TextView syncDateView;
	
	
	VoteTask vote;
	VoteResultAdapter adapter;

	void refreshStatistics() {
		// The sync time is shown only once the vote has one; otherwise the layout text stays.
		if (vote.syncDate != null) syncDateView.setText(AppUtils.formatDateOrTime(vote.syncDate));
		totalNumView.setText(String.valueOf(vote.getTotalPeople()) + " 人");
		actualNumView.setText(String.valueOf(vote.getVotedPeople()) + " 人");
		// Red when fewer than half have voted: 3 of 8 gives 6 < 8, so red, while 4 of 8 gives 8,
		// so not red.
		if ((vote.getVotedPeople() * 2) < vote.getTotalPeople()) actualRateView.setTextColor(getResources().getColor(R.color.red));
		actualRateView.setText(" ("+ AppUtils.formatPercent(vote.getVotedPeople(), vote.getTotalPeople()) + ")");
		// The adapter is given the vote's option list on every refresh.
		adapter.setResults(vote.voteItems);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		helper.dismiss();
		
		switch(msg.what) {
		case 24585:
			// Only arg1 0 renews the sync date; the refresh below runs in every case so cached
			// data still shows.
			if (msg.arg1 == 0) {
				vote.initSyncDate();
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
		setContentView(R.layout.activity_task_statistic_vote);
		
		// Both ids default to 0 when the extras are absent.
		vote = (VoteTask)DataStore.getActivityItem(getIntent().getIntExtra("INTENT_PARAM_HDID", 0), getIntent().getIntExtra("INTENT_PARAM_TASKID", 0));
		if (vote == null) {
			Logger.log(Logger.logTag, "TaskStatisticVoteActivity", "onCreate() invalid task.");
			finish();
			return;
		}
		
		popupHeight = getIntent().getIntExtra("INTENT_PARAM_POS_HEIGHT", 0);
		
		totalNumView = (TextView)findViewById(R.id.tvtotalnum);
		actualNumView = (TextView)findViewById(R.id.tvactualnum);
		actualRateView = (TextView)findViewById(R.id.tvactualrate);
		resultList = (ListView)findViewById(R.id.voteresultlist);
		syncDateView = (TextView)findViewById(R.id.tvsyncdate);

		adapter = new VoteResultAdapter(this);
		resultList.setAdapter(adapter);
		
		setFinishOnTouchOutside(true);
		// The reply returns through handler to handleMessage under the matching what code 24585.
		MyApplication.getVbtsApiManager().getVoteDetail(handler, 24585, vote, false, null, false);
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
		// The height is applied only when the caller passed a non-zero popup height.
		if (popupHeight != 0) lp.height = popupHeight;
		getWindow().setAttributes(lp);
	}
}
