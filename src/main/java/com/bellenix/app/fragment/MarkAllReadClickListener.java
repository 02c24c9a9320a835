/*
 * Gives every notice status 2 in memory and refreshes the adapter so the list changes at once. It
 * then stores the same status on a new thread through MarkAllReadTask.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.notice.BMSShortData;

import java.util.ArrayList;

class MarkAllReadClickListener implements View.OnClickListener {
	final FragmentRightMenu menu;

	MarkAllReadClickListener(FragmentRightMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		for (BMSShortData d : (ArrayList<BMSShortData>) this.menu.noticeList.getNotices()) {
			d.setStatus(2);
		}

		this.menu.noticeAdapter.notifyDataSetChanged();

		new Thread(new MarkAllReadTask(this)).start();
	}
}
