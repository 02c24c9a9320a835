/*
 * Lists vote results as rows showing a label, the option name, its vote count and its share of all
 * votes. setResults copies the items and sums their counts into totalVotes, which each row's
 * percentage divides by. Tapping a row that has votes opens a dialog of that option's voters
 * through VoterGridAdapter.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.activity.TaskCreateVoteActivity;
import com.bellenix.app.noneui.task.VoteItem;
import com.bellenix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class VoteResultAdapter extends BaseAdapter {

	public VoteResultAdapter(Context context) {
		this.context = context;
	}

	private ArrayList results = new ArrayList();
	private Context context;
	int totalVotes = 0;

	/**
	 * Copies the users into a new list before handing them over, so the dialog's grid does not
	 * share the item's own list. The dialog has no item click handler.
	 */
	void showVoterDialog(ArrayList users) {
		VoterGridAdapter adapter = new VoterGridAdapter(context);
		ArrayList voters = new ArrayList();
		voters.addAll(users);
		adapter.setVoters(voters);
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setAdapter(adapter, null);
		builder.create().show();
	}

	public void setResults(List results) {
		this.results.clear();
		this.results.addAll(results);
		// Reset before summing, so replacing the results doesn't add to the old total. For
		// example, counts of 3, 1 and 0 give 4.
		totalVotes = 0;
		for (int i = 0; i < this.results.size(); i ++) {
			VoteItem option = (VoteItem) this.results.get(i);
			totalVotes += option.getVotedSum();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoteItem option = (VoteItem) getItem(position);
		VoteResultHolder holder = new VoteResultHolder(this);
		// Rows are inflated afresh every time; convertView is not reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_vote_result, parent, false);
		holder.row = convertView.findViewById(R.id.rlvoteitem);
		holder.indexText = (TextView) convertView.findViewById(R.id.tvitemindex);
		holder.descText = (TextView) convertView.findViewById(R.id.tvitemdesc);
		holder.votedNumText = (TextView) convertView.findViewById(R.id.tvitemvotednum);
		holder.votedRateText = (TextView) convertView.findViewById(R.id.tvitemvotedrate);
		convertView.setTag(holder);
		holder.indexText.setText(TaskCreateVoteActivity.optionLabel(position));
		holder.descText.setText(option.getName());
		holder.votedNumText.setText(option.getVotedSum()+"票");
		// With no votes at all, every row shows "0%" instead of dividing by zero. Otherwise an
		// option with 1 of 4 votes calls formatPercent(1, 4).
		if (totalVotes != 0) {
			holder.votedRateText.setText(AppUtils.formatPercent(option.getVotedSum(), totalVotes));
		}
		else {
			holder.votedRateText.setText("0%");
		}
 
		holder.row.setClickable(true);
		holder.row.setOnClickListener(new VoteResultClickListener(this, option));

		return convertView;
	}

}
