package com.bellenix.app.adapter;

import android.widget.CompoundButton;

/**
 * Copies a check box toggle into its option and marks the adapter as changed for isChanged().
 */
class VoteItemCheckListener implements CompoundButton.OnCheckedChangeListener{
	final VoteOption option;
	final VoteOperationAdapter adapter;
	VoteItemCheckListener(VoteOperationAdapter adapter, VoteOption option){
		this.adapter = adapter;
		this.option = option;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		option.checked=isChecked;
		adapter.changed = true;
	}
}
