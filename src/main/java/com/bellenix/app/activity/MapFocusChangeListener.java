/*
 * Toggles map action-bar items with search focus: gaining focus hides the send item, losing it
 * collapses the search action view and shows the search item again.
 */
package com.bellenix.app.activity;

import android.view.View;

class MapFocusChangeListener implements View.OnFocusChangeListener
{
	final BaiduMapActivity activity;
	
	MapFocusChangeListener(BaiduMapActivity mapActivity) {
  	  this.activity = mapActivity;
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
		{
			activity.sendItem.setVisible(false);
		}
		else
		{
			activity.searchItem.getActionView().setVisibility(
					View.GONE);
			activity.searchItem.setVisible(true);
		}
	}

}
