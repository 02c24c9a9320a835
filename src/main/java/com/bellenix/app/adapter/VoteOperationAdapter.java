/*
 * Shows the options of a vote as lettered rows, with a check box in multi-choice mode or a radio
 * button otherwise, and holds each option's checked flag in a VoteOption. Toggles reach
 * VoteItemCheckListener, which writes the flag back, clears the other flags for radio buttons
 * through uncheckAll, and sets changed for isChanged. getCheckedStates reads the flags back in
 * item order. disableSelection renders the buttons disabled and without listeners.
 */
package com.bellenix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellenix.app.R;

import java.util.ArrayList;
import java.util.List;

public class VoteOperationAdapter extends BaseAdapter {

	/**
	 * The adapter's own copy, refilled by setItems, so later changes to the caller's list don't
	 * show.
	 */
	private ArrayList items = new ArrayList();
	private Context context;
	private boolean multiChoice = true;
	private int selected = -1;
	boolean changed = false;
	private boolean enabled = true;

	public VoteOperationAdapter(Context context, boolean multiChoice) {
		this.context = context;
		this.multiChoice = multiChoice;
	}

	public void setItems(List items){
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * Passing false defers the redraw to the next notify, so rows already drawn stay enabled until
	 * then.
	 */
	public void disableSelection(boolean notify) {
		this.enabled = false;
		if (notify)
			notifyDataSetChanged();
	}
	
	/**
	 * Returns null rather than an empty array when there are no items; otherwise index i matches
	 * row i.
	 */
	public boolean[] getCheckedStates() {
		boolean[] result = null;
		if (this.items.size()==0)
			return result;
		
		result = new boolean[this.items.size()];
		for (int i = 0; i < this.items.size(); i ++) {
			VoteOption option = (VoteOption) this.items.get(i);
			result[i] = option.checked;
		}
		
		return result;
	}
	
	/**
	 * Unchecks every option before a radio button checks its own, so one choice stays.
	 */
	void uncheckAll() {
		for (int i = 0; i < this.items.size(); i ++)
			((VoteOption) this.items.get(i)).checked = false;
		notifyDataSetChanged();
	}

	public boolean isChanged() {
		return changed;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoteOption option = (VoteOption) getItem(position);
		VoteOperationHolder holder = new VoteOperationHolder(this);
		// Each row is inflated afresh, ignoring convertView, so a button never carries a listener
		// left over from another option.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.adapter_vote_operation, parent, false);
		holder.indexText = (TextView) convertView
				.findViewById(R.id.toupiaoindex);
		holder.itemText = (TextView) convertView
				.findViewById(R.id.toupiaoitem);
		holder.radioButton = (RadioButton) convertView
				.findViewById(R.id.item_radio_btn);
		holder.checkBox = (CheckBox) convertView
				.findViewById(R.id.item_checkbox_btn);
		convertView.setTag(holder);
		String indexStr = "%c. ";
		// 65 is 'A' in ASCII, so position 0 reads "A. " and position 2 reads "C. ".
		holder.indexText.setText(String.format(indexStr, 65 + position));
		holder.itemText.setText(option.text);
		if (multiChoice) {
			holder.radioButton.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			// The state is set before the listener is attached, so drawing a row never fires the
			// listener or sets changed.
			holder.checkBox.setChecked(option.checked);
			if (enabled) {
				holder.checkBox.setEnabled(true);
				holder.checkBox
						.setOnCheckedChangeListener(new VoteItemCheckListener(this, option));
	
			} else {
				holder.checkBox.setEnabled(false);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.radioButton.setVisibility(View.VISIBLE);
			holder.radioButton.setChecked(option.checked);
			if (enabled) {
				holder.radioButton.setEnabled(true);
				holder.radioButton.setOnCheckedChangeListener(new VoteItemCheckListener(this, option));
			} else {
				holder.radioButton.setEnabled(false);
			}
		}

		return convertView;
	}

}
