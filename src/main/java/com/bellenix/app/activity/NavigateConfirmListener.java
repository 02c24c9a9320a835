/*
 * Confirm button of the navigation dialog: starts navigation from the own-location marker's
 * current position to the activity's pending point.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class NavigateConfirmListener implements DialogInterface.OnClickListener
{
	final LocationReceiver listener;
	
	NavigateConfirmListener(LocationReceiver mapListener)
	{
		this.listener = mapListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		listener.activity.startNavigation(listener.activity.myLocationMarker.getPosition(), listener.activity.pendingLatLng);
		
	}
}
