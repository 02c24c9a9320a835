package com.bellenix.app.adapter;

import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * Copies a check box or radio button toggle into its option and marks the adapter as changed for
 * isChanged(). A radio button that is picked unpicks the others.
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
		if (isChecked && buttonView instanceof RadioButton)
			adapter.uncheckAll();
		option.checked=isChecked;
		adapter.changed = true;
	}
}
