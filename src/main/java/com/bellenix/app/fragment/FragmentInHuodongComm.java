/*
 * Inflates either a placeholder layout or a message list, depending on isMember at the time the
 * view is created. With isMember false, as initialised, the placeholder is shown. Otherwise the
 * list gets a CommListAdapter and a click listener that receives this fragment.
 */
package com.bellenix.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bellenix.app.R;
import com.bellenix.app.adapter.CommListAdapter;
import com.bellenix.app.contact.ContactWrapper;

public class FragmentInHuodongComm extends SherlockFragment {

	private ContactWrapper huodong = null;
	private boolean isMember = false;
	CommListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// The adapter is created only in the member branch, so it stays null when the placeholder
		// is shown.
		if (!this.isMember) {
			view = inflater.inflate(R.layout.fragment_not_member, container,
					false);
		} else {
			view = inflater.inflate(R.layout.fragment_xiaoxi_list, container,
					false);
			ListView list = (ListView) view.findViewById(R.id.list);
			adapter = new CommListAdapter(this.getActivity());
			list.setAdapter(adapter);

			list.setOnItemClickListener(new CommItemClickListener(this));
		}
		return view;
	}

}
