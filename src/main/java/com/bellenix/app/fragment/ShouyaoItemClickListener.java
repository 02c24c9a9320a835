/*
 * Opens HuodongDetailActivity for the tapped outing in FragmentHuodongShouyao's list, with the
 * invite flag set. If the outing is flagged new, it also resets the new-activity count, refreshes
 * MainActivity's tab 2 and hides the row's new icon.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bellenix.app.R;
import com.bellenix.app.activity.HuodongDetailActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

class ShouyaoItemClickListener implements AdapterView.OnItemClickListener{
	final FragmentHuodongShouyao owner;
	
	ShouyaoItemClickListener(FragmentHuodongShouyao o){
		owner = o;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The minus one skips a leading row that comes before the adapter's items, so list
		// position 1 maps to adapter item 0.
		ContactWrapper hd = (ContactWrapper)owner.adapter.getItem(position - 1);
		Intent intent = new Intent(owner.getActivity(), HuodongDetailActivity.class);
		intent.putExtra("outingId", hd.getProfile().getId());
		intent.putExtra("invite", true);
		owner.getActivity().startActivity(intent);
		
		if (hd.getProfile().isNew) {
			// A positive count is reset to 0; a zero count with a new item is only logged as a
			// warning.
			if(DataStore.getActivityStatus() > 0){
				DataStore.setActivityStatus(0,true);
				MainActivity main = (MainActivity)MyApplication.getActivity("MainActivity");
				if(main != null) main.refreshActivityTab(2);
			} else {
				Logger.log(Logger.levelWarn, "FragmentHuodongFaqi",
						String.format("huodong item %d is new, but My.mNewFaqiHuodong is 0", position));
			}
			// Clearing isNew and hiding icon_new on this row means a second tap skips the count
			// handling.
			hd.getProfile().isNew = false;
	        ImageView i = (ImageView) view.findViewById(R.id.icon_new);
	        i.setVisibility(View.INVISIBLE);
		}		
	}
}
