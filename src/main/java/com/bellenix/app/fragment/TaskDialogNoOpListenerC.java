/*
 * Third dialog click listener with an empty onClick; its button likewise runs no code of its own.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

class TaskDialogNoOpListenerC implements DialogInterface.OnClickListener{

	final FragmentInHuodongTask task;
	
	TaskDialogNoOpListenerC(FragmentInHuodongTask f) {
		this.task = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}}
