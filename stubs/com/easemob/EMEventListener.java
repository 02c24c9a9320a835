// Stand-in for the Easemob chat SDK's event listener (new, command and offline messages).
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
