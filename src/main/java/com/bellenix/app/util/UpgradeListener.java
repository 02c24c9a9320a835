/*
 * Callback contract with one no-argument method, onComplete.
 */
package com.bellenix.app.util;

public interface UpgradeListener {
	
	public void onComplete();
	
}
