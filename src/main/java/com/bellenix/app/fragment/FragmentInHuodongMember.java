/*
 * Shows an activity's owner name, its male, female and children sums, and its member list, all
 * read from huodong's profile. The views are bound only when isMember is true during onCreateView.
 * refreshCounts then copies the cached members into the adapter and the three sums into the text
 * views. huodong must be set before the view is created, because the member branch reads it at
 * once.
 */
package com.bellenix.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bellenix.app.R;
import com.bellenix.app.adapter.MemberListAdapter;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.cache.DataStore;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class FragmentInHuodongMember extends SherlockFragment {

	ContactWrapper huodong = null;
	private boolean isMember = false;
	MemberListAdapter adapter;

	private TextView nameText;
	private TextView sloganText;
	private TextView maleCountText;
	private TextView femaleCountText;
	private TextView childrenCountText;
	private ImageView headImage;

	private ListView pengyouList;

	/**
	 * Needs the member branch of onCreateView to have run; otherwise adapter and the count views
	 * are still null.
	 */
	public void refreshCounts() {

		ArrayList members = new ArrayList();
		// Copies the members by index into a plain list, keeping their stored order, because the
		// adapter takes a list.
		for (int i = 0; i < huodong.getProfile().people.members.size(); i++) {
			members.add(huodong.getProfile().people.members.valueAt(i));
		}
		adapter.setMembers(members);

		this.femaleCountText.setText(String
				.valueOf(huodong.getProfile().people.femaleSum));
		this.maleCountText.setText(String
				.valueOf(huodong.getProfile().people.maleSum));
		this.childrenCountText.setText(String
				.valueOf(huodong.getProfile().people.childSum));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view;
		if (!this.isMember) {
			view = inflater.inflate(R.layout.fragment_not_member, container,
					false);
		} else {
			view = inflater.inflate(R.layout.fragment_member_list, container,
					false);

			nameText = (TextView) view.findViewById(R.id.fdname);
			sloganText = (TextView) view.findViewById(R.id.fdslogan);
			headImage = (ImageView) view.findViewById(R.id.fdhead);
			// The owner name is set only when DataStore knows the person; otherwise the layout's
			// default text remains.
			if (DataStore.getPerson(huodong.getProfile().people.getOwnerId()) != null) {
				nameText.setText(DataStore.getPerson(
						huodong.getProfile().people.getOwnerId()).resolveDisplayName());
			}
			femaleCountText = (TextView) view.findViewById(R.id.femalescnt);
			maleCountText = (TextView) view.findViewById(R.id.malescnt);
			childrenCountText = (TextView) view.findViewById(R.id.childrencnt);
			pengyouList = (ListView) view.findViewById(R.id.pengyoulist);

			adapter = new MemberListAdapter(this.getActivity());
			pengyouList.setAdapter(adapter);

			pengyouList
					.setOnItemClickListener(new MemberItemClickListener(this));

			// First fill, after the adapter and all three count views exist.
			refreshCounts();
		}
		return view;
	}

}
