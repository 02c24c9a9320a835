package com.bellenix.app.util;

/**
 * Told by NetStatusReceiver when the network state changes: 0 none, 1 other, 2 mobile, 3 wifi.
 */
public interface NetStatusListener {
	void onNetworkChanged(int state);
}
