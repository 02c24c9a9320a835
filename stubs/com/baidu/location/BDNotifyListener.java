// Stand-in for the Baidu location SDK's nearness notification (com.baidu.location.BDNotifyListener).
package com.baidu.location;

public class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
