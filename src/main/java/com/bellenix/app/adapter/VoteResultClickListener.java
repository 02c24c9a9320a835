/*
 * Opens the voter dialog for one result row, skipping options nobody voted for so an empty dialog
 * never appears.
 */
package com.bellenix.app.adapter;

import android.view.View;

import com.bellenix.app.noneui.task.VoteItem;

class VoteResultClickListener implements View.OnClickListener {
	final VoteItem option;
	final VoteResultAdapter adapter;

	VoteResultClickListener(VoteResultAdapter adapter, VoteItem option) {
		this.adapter = adapter;
		this.option = option;
	}

	@Override
	public void onClick(View v) {
		if (option.getVotedSum() != 0)
			adapter.showVoterDialog(option.getOptions());
	}
}
