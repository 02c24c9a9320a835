/*
 * Switches FragmentHuodongPlusPengyou to its contact panel. It hides the selected list, shows the
 * panel and sidebar, gives the pengyou tab grey text on white and gives the contact tab black text
 * on member_list_bg.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.R;

class PengyouTabClickListener2 implements View.OnClickListener{
	final FragmentHuodongPlusPengyou owner;
	
	PengyouTabClickListener2(FragmentHuodongPlusPengyou o){
		owner = o;
	}
	@Override
	public void onClick(View v) {
		owner.selectedListView.setVisibility(View.GONE);
		owner.pengyouTabButton.setTextColor(owner.getResources().getColor(R.color.color_v2_text_light_grey_2));
		owner.pengyouTabButton.setBackgroundResource(R.color.white);
		owner.contactPanel.setVisibility(View.VISIBLE);
		owner.contactTabButton.setTextColor(owner.getResources().getColor(R.color.black));
		owner.contactTabButton.setBackgroundResource(R.drawable.member_list_bg);
		owner.sidebar.setVisibility(View.VISIBLE);
	}

}
