/*
 * UI-thread step posted by NameLoaderTask that writes the name it found into its text view.
 */
package com.bellenix.app.fragment;

class SetNameTextTask implements Runnable {
	final NameLoaderTask task;
	final String text;
	
	SetNameTextTask(NameLoaderTask task, String text) {
		this.task = task;
		this.text = text;
	}
	
	@Override
	public void run() {
		this.task.textView.setText(this.text);
	}
}
