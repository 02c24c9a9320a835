/*
 * Runnable with an empty run that returns immediately.
 */
package com.bellenix.app.noneui.notice;

final class NoopTaskB implements Runnable {
	NoopTaskB() {
	}

	@Override
	public void run() {
		return;
	}
}
