/*
 * Location notification callback that ignores every notification it receives.
 */
package com.bellenix.app.activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;

public class LocationNotifyListener extends BDNotifyListener
{

	@Override
	public void onNotify(BDLocation arg0, float arg1)
	{

	}
}
