/*
 * Background half of mark-all-read. It walks the menu's notices and writes status 2 for each one
 * through BMSShortData.updatePendingStatus.
 */
package com.bellenix.app.fragment;

import com.bellenix.app.noneui.notice.BMSShortData;

import java.util.ArrayList;

class MarkAllReadTask implements Runnable {
	final MarkAllReadClickListener task;

	MarkAllReadTask(MarkAllReadClickListener task) {
		this.task = task;
	}

	@Override
	public void run() {
		for (BMSShortData d : (ArrayList<BMSShortData>) this.task.menu.noticeList.getNotices()) {
			BMSShortData.updatePendingStatus(d, 2);
		}
	}
}
