/*
 * Handles taps in FragmentInHuodongComm's contact list: it updates the tapped record, redraws the
 * list, then opens ChatActivity for that record.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bellenix.app.activity.ChatActivity;
import com.bellenix.app.contact.ContactRecord;

class CommItemClickListener implements AdapterView.OnItemClickListener{
	final FragmentInHuodongComm owner;
	
	CommItemClickListener(FragmentInHuodongComm o){
		owner = o;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ContactRecord rec = (ContactRecord)owner.adapter.getItem(position);
		// The record's level is overwritten with the GENDER_FEMALE constant before
		// notifyDataSetChanged, so the redraw picks up the changed record.
		rec.setLevel(ContactRecord.GENDER_FEMALE);
        owner.adapter.notifyDataSetChanged();
        
		Intent intent = new Intent(owner.getActivity(), ChatActivity.class);
		// The chat peer reaches ChatActivity only through the record's subtitle, under the "from"
		// extra.
		intent.putExtra("from", rec.getSubtitle());
		owner.getActivity().startActivity(intent);
	}
}
