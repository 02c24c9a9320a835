/*
 * Timer task behind the left menu while MainActivity hosts it. It matches the clicked view by
 * identity against the menu's entries. The four tab entries switch MainActivity's tab through
 * UI-thread runnables. The outing entries open InHuodongTabActivity for the current outing,
 * optionally on a given tab, and finish MainActivity.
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

class LeftMenuClickTask extends TimerTask{
	
	final FragmentLeftMenu menu;
	/**
	 * Compared by reference, so it must be one of the menu's own view fields; any other view does
	 * nothing.
	 */
	final View view ;
	/**
	 * The hosting MainActivity, whose tabs are switched and which is finished when the outing
	 * screen opens.
	 */
	final MainActivity activity;
	
	LeftMenuClickTask(FragmentLeftMenu menu,View v, MainActivity activity) {
		this.menu = menu;
		this.view = v;
		this.activity = activity;
	}

	@Override
	public void run() {
		// This runs on the Timer thread, so tab switches and the toast are posted to the UI thread.
		// The outing entries start activities directly from here.
		if (view == menu.huodongView) {
            // The tab entries map to tabs 0 to 3 in menu order: huodong, pengyou, xiaoxi, sheding.
            menu.activity.runOnUiThread(new LeftMenuHuodongTabRunnable(this));
        } else
        if (view == menu.pengyouView) {
            menu.activity.runOnUiThread(new LeftMenuPengyouTabRunnable(this));
        } else
        if (view == menu.xiaoxiView) {
            menu.activity.runOnUiThread(new LeftMenuXiaoxiTabRunnable(this));
        } else
        if (view == menu.shedingView) {
            menu.activity.runOnUiThread(new LeftMenuProfileTabRunnable(this));
        } else
        if (view == menu.activieView) {
            if (DataStore.getCurrentActivity() != null) {
                Intent it = new Intent(menu.getActivity().getApplicationContext(), InHuodongTabActivity.class);
                it.putExtra("huodong_id", DataStore.getCurrentActivity().getObjId());
                menu.startActivity(it);
                // Follows startActivity so the slide-in applies to that transition; finish then
                // closes MainActivity.
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
                activity.finish();
            } else {
                // A toast needs a looper, which the Timer thread lacks.
                menu.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(menu.getActivity().getApplicationContext(), "无进行中的活动", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else
        if (view == menu.activieTaskView) {
            // Requires a current outing: getCurrentActivity() is dereferenced without the null
            // check used above.
            Intent it = new Intent(menu.getActivity().getApplicationContext(), InHuodongTabActivity.class);
            it.putExtra("huodong_id", DataStore.getCurrentActivity().getObjId());
            // tabId 2 for the task entry; the message and member entries pass 0 and 3.
            it.putExtra("tabId", 2);
            menu.startActivity(it);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
            activity.finish();
        } else
        if (view == menu.activieMsgView) {
            Intent it = new Intent(menu.getActivity().getApplicationContext(), InHuodongTabActivity.class);
            it.putExtra("huodong_id", DataStore.getCurrentActivity().getObjId());
            it.putExtra("tabId", 0);
            menu.startActivity(it);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
            activity.finish();
        } else
        if (view == menu.activieMemberView) {
            Intent it = new Intent(menu.getActivity().getApplicationContext(), InHuodongTabActivity.class);
            it.putExtra("huodong_id", DataStore.getCurrentActivity().getObjId());
            it.putExtra("tabId", 3);
            menu.startActivity(it);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
            activity.finish();
        }
	}

}
