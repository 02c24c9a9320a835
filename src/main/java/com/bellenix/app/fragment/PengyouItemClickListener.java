package com.bellenix.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bellenix.app.activity.ChatActivity;
import com.bellenix.app.contact.ContactItem;

class PengyouItemClickListener implements AdapterView.OnItemClickListener {
	final FragmentPengyou fragment;
	
	PengyouItemClickListener(FragmentPengyou fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 1 is the support row. It opens ChatActivity with from_id -2 and the chat id
		// "helpdesk".
		if (position == 1 && this.fragment.getActivity() != null) { // 客服地带
			Intent mainActivity = new Intent(this.fragment.getActivity(),
					ChatActivity.class);
			mainActivity.putExtra("from_id",
					-2);
			mainActivity.putExtra("emfrom",
					"helpdesk");

			this.fragment.getActivity().startActivity(mainActivity);
		} else {
			// List positions are one ahead of adapter items, so position 3 reads item 2. The
			// chosen profile is stored in the fragment's friend field before showDetail runs.
			this.fragment.friend = ((ContactItem)this.fragment.adapter
					.getItem(position - 1)).profile;
			this.fragment.showDetail(view, this.fragment.rootView,
					this.fragment.friend);
		}
	}
}
