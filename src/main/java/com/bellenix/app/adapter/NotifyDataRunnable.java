/*
 * When run, calls notifyDataSetChanged on the captured MemberListAdapter.
 */
package com.bellenix.app.adapter;

class NotifyDataRunnable implements Runnable {
	final MemberListAdapter adapter;

	NotifyDataRunnable(MemberListAdapter a) {
		super();
		adapter = a;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
