package com.bellenix.app.view;

/**
 * Told when a KeyboardListenLayout changes size, as when the soft keyboard opens or closes.
 */
public interface KeyboardLayoutListener {
	void onLayoutChanged(int w, int h, int oldW, int oldH);
}
