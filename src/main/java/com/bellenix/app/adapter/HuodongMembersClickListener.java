/*
 * Handles a tap on a huodong row's members area. It opens InHuodongTabActivity on tab 3 for the
 * profile's object id with no transition animation. It then hides the members-updated badge,
 * clears the profile's member-updated flag and asks the adapter to clear the row's new flag. The
 * cast to Activity requires the adapter to hold an Activity context.
 */
package com.bellenix.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bellenix.app.R;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.contact.ContactWrapper;

class HuodongMembersClickListener implements View.OnClickListener {
	final HuodongListAdapter adapter;
	final ContactWrapper item;
	
	final ImageView membersUpdatedIcon;
	final View rowView;
	final int position;
	
	HuodongMembersClickListener(HuodongListAdapter adapter, 
			ContactWrapper item,
			ImageView membersUpdatedIcon,
			View rowView,
			int position) {
		this.adapter = adapter;
		this.item = item;
		
		this.membersUpdatedIcon = membersUpdatedIcon;
		this.rowView = rowView;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent(adapter.context, InHuodongTabActivity.class);
		i.putExtra("huodong_id", item.getProfile().getObjId());
		i.putExtra("tabId", 3);
		adapter.context.startActivity(i);
		((Activity)adapter.context).overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
		
		// The badge is hidden directly on the captured view, so the change shows without a list
		// refresh.
		membersUpdatedIcon.setVisibility(View.INVISIBLE);
		item.getProfile().setMemberUpdated(false, true);
		
		adapter.clearNewFlag(item, rowView, position);
	}

}
