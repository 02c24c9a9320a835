/*
 * Runnable that asks the held AddPengyouActivity to refresh its contacts when run, alongside a
 * stored engine reference.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.AddPengyouActivity;

class AddFriendRefreshTask implements Runnable {
	final BMSShortDataEngine engine;
	final AddPengyouActivity addPengyouActivity;

	AddFriendRefreshTask(BMSShortDataEngine engine, AddPengyouActivity addPengyouActivity) {
		this.engine = engine;
		this.addPengyouActivity = addPengyouActivity;
	}

	@Override
	public void run() {
		addPengyouActivity.refreshContacts();
	}
}
