/*
 * Shows the voters of one vote option as cells with an avatar and a display name, looking up each
 * uid in DataStore. Cells are inflated afresh every time, and the holder is only stored as the
 * tag.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.task.Assignee;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class VoterGridAdapter extends BaseAdapter {

	public VoterGridAdapter(Context context) {
		this.context = context;
	}

	List voters = new ArrayList();
	Context context;

	/**
	 * A null or empty list is ignored, so the previous voters stay shown.
	 */
	public void setVoters(List voters) {
		if (voters == null || voters.size() == 0)
			return;
		this.voters.clear();
		this.voters.addAll(voters);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return voters.size();
	}

	@Override
	public Object getItem(int position) {
		return voters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
		Assignee vote = (Assignee) getItem(position);
		UserProfile profile = DataStore.getPerson(vote.getUid());
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_voteee_grid, parent, false);
		VoterHolder holder = new VoterHolder(this);
		holder.avatar = (ImageView) convertView.findViewById(R.id.head);
		holder.nameText = (TextView) convertView.findViewById(R.id.name);
		convertView.setTag(holder);
		holder.nameText.setText(profile.resolveDisplayName());
		// Without a cached head image, the layout's default avatar remains.
		if (profile.getImage("profilehead.jpg") != null)
			holder.avatar.setImageBitmap(profile.getImage("profilehead.jpg"));

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

}
