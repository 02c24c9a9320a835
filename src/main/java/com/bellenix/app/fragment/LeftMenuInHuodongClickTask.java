/*
 * Timer task behind the left menu while InHuodongTabActivity hosts it. Views are matched by
 * reference against the menu's fields, and a click on none of them does nothing. The four main
 * entries start MainActivity with tabId 0 to 3, finish the outing screen, and then post a runnable
 * that clears that entry's badge. The outing entries reopen InHuodongTabActivity for the current
 * outing, optionally on a given tab, and finish the present instance.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bellenix.app.R;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.cache.DataStore;

import java.util.TimerTask;

class LeftMenuInHuodongClickTask extends TimerTask {

	final FragmentLeftMenu menu;
	final View view;
	/**
	 * The outing screen hosting the menu; every branch that starts a screen finishes it.
	 */
	final InHuodongTabActivity activity;

	LeftMenuInHuodongClickTask(FragmentLeftMenu menu, View v,
			InHuodongTabActivity activity) {
		this.menu = menu;
		this.view = v;
		this.activity = activity;
	}

	@Override
	public void run() {
		// This runs on the Timer thread; only the badge clearing and the toast are posted to the UI
		// thread.
		if (view == menu.huodongView) {
			// This intent is built from the activity, while the outing entries below use the
			// application context.
			Intent it = new Intent(activity, MainActivity.class);
			it.putExtra("tabId", 0);
			menu.startActivity(it);
			// Must come right after startActivity to apply to that transition.
			activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
			activity.finish();
			// The badge is cleared only after the navigation has been queued; the runnable reaches
			// the menu through this task.
			menu.activity.runOnUiThread(new LeftMenuHideHuodongRunnable(this));
		} else if (view == menu.pengyouView) {
			Intent it = new Intent(activity, MainActivity.class);
			it.putExtra("tabId", 1);
			menu.startActivity(it);
			activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
			activity.finish();
			menu.activity.runOnUiThread(new LeftMenuHidePengyouRunnable(this));
		} else if (view == menu.xiaoxiView) {
			Intent it = new Intent(activity, MainActivity.class);
			it.putExtra("tabId", 2);
			menu.startActivity(it);
			activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
			activity.finish();
			menu.activity.runOnUiThread(new LeftMenuHideXiaoxiRunnable(this));
		} else if (view == menu.shedingView) {
			Intent it = new Intent(activity, MainActivity.class);
			it.putExtra("tabId", 3);
			menu.startActivity(it);
			activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
			activity.finish();
			menu.activity.runOnUiThread(new LeftMenuHideProfileRunnable(this));
		} else if (view == menu.activieView) {
			if (DataStore.getCurrentActivity() != null) {
				// Reopens the outing screen without a tabId extra, unlike the three entries below.
				Intent it = new Intent(menu.getActivity()
						.getApplicationContext(), InHuodongTabActivity.class);
				it.putExtra("huodong_id", DataStore.getCurrentActivity()
						.getObjId());
				menu.startActivity(it);
				activity.overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.no_anim);
				activity.finish();
			} else {
				// A toast needs a looper, which the Timer thread lacks.
				menu.activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(menu.getActivity().getApplicationContext(),
								"无进行中的活动", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else if (view == menu.activieTaskView) {
			Intent it = new Intent(menu.getActivity().getApplicationContext(),
					InHuodongTabActivity.class);
			// Dereferenced without a null check, so this entry requires a current outing in
			// DataStore.
			it.putExtra("huodong_id", DataStore.getCurrentActivity()
					.getObjId());
			// Tab 2 for the task entry; the message and member entries pass 0 and 3.
			it.putExtra("tabId", 2);
			menu.startActivity(it);
			activity.overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.no_anim);
			activity.finish();
		} else if (view == menu.activieMsgView) {
			Intent it = new Intent(menu.getActivity().getApplicationContext(),
					InHuodongTabActivity.class);
			it.putExtra("huodong_id", DataStore.getCurrentActivity()
					.getObjId());
			it.putExtra("tabId", 0);
			menu.startActivity(it);
			activity.overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.no_anim);
			activity.finish();
		} else if (view == menu.activieMemberView) {
			Intent it = new Intent(menu.getActivity().getApplicationContext(),
					InHuodongTabActivity.class);
			it.putExtra("huodong_id", DataStore.getCurrentActivity()
					.getObjId());
			it.putExtra("tabId", 3);
			menu.startActivity(it);
			activity.overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.no_anim);
			activity.finish();
		}
	}

}
