/*
 * Second dialog click listener with an empty onClick; its button runs no code of its own.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

class TaskDialogNoOpListenerB implements DialogInterface.OnClickListener{

	final FragmentInHuodongTask task;
	
	TaskDialogNoOpListenerB(FragmentInHuodongTask f) {
		this.task = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}}
