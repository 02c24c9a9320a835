/*
 * Hides the action-menu hint on FragmentInHuodongDetail when clicked, first saving false under its
 * session key so the hint stays recorded as dismissed.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;

class ActionMenuClickListener implements View.OnClickListener{
	final FragmentInHuodongDetail owner;
	
	ActionMenuClickListener(FragmentInHuodongDetail o){
		owner = o;
	}
	@Override
	public void onClick(View arg0) {
		MyApplication.getUserSession().saveBoolean("INDICATOR_HD_DETAIL_ACTION_MEMU", false);
		owner.actionMenuIndicator.setVisibility(View.GONE);
	}

}
