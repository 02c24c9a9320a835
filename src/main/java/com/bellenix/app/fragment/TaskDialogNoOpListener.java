/*
 * Dialog click listener with an empty onClick: choosing its button runs no code of its own.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

class TaskDialogNoOpListener implements DialogInterface.OnClickListener{

	final FragmentInHuodongTask task;
	
	TaskDialogNoOpListener(FragmentInHuodongTask f) {
		this.task = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}}
