/*
 * Runnable whose run does nothing and returns at once.
 */
package com.bellenix.app.noneui.notice;

final class NoopTaskA implements Runnable {
	NoopTaskA() {
	}

	@Override
	public void run() {
		return;
	}
}
