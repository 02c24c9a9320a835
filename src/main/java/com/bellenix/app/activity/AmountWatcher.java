package com.bellenix.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the bill amount and recomputes the money of the checked shares as it changes.
 */
class AmountWatcher implements TextWatcher {
	final TaskSingleBillActivity activity;

	AmountWatcher(TaskSingleBillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The share list exists only once setupViews has run.
		if (activity.eeAdapter != null) {
			activity.eeAdapter.refreshTotals();
		}
	}
}
