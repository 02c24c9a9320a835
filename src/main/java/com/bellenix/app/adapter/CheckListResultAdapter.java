/*
 * Backs a list of CheckItem rows that show each item's index, name, completion percentage and how
 * many entries are still unchecked. setItems replaces the contents. getView builds a new
 * CheckListResultHolder and a new row for every position. A row click goes to
 * CheckListResultClickListener, which may call back into showListDialog to show the item's owners
 * in a VoterGridAdapter dialog.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.activity.TaskCreateCheckListActivity;
import com.bellenix.app.noneui.task.CheckItem;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

public class CheckListResultAdapter extends BaseAdapter {
	/**
	 * Raw list; getView casts every element to CheckItem, so setItems must be given only CheckItem
	 * objects.
	 */
	private ArrayList items = new ArrayList();
	private Context context;
	
	public CheckListResultAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Copies the voters into a new list before giving it to the grid adapter, so later changes to
	 * the caller's list do not reach the dialog; no click listener is set for the dialog's
	 * entries.
	 */
	void showListDialog(ArrayList voters) {
		VoterGridAdapter adapter = new VoterGridAdapter(context);
		
		ArrayList vList = new ArrayList();
		vList.addAll(voters);
		adapter.setVoters(vList);
		
		AlertDialog dialog  = new AlertDialog.Builder(context).setAdapter(adapter, null).create();
		dialog.show();
	}
	
	/**
	 * Replaces rather than merges the contents; an empty list empties the view.
	 */
	public void setItems(List items) {
		this.items.clear();
		this.items.addAll(items);
		
		notifyDataSetChanged();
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckItem item = (CheckItem)getItem(position);
		
		CheckListResultHolder holder = new CheckListResultHolder(this);
		
		
		// A new row is inflated on every call and convertView is never reused, so the layout-param
		// change below for one row cannot carry over to another row.
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_checklist_result, parent, false);
		holder.rowView = convertView.findViewById(R.id.rllistitem);
		holder.indexView = (TextView)convertView.findViewById(R.id.tvitemindex);
		holder.descView = (TextView)convertView.findViewById(R.id.tvitemdesc);
		holder.finishedRateView = (TextView)convertView.findViewById(R.id.tvitemfinishedrate);
		holder.missedView = (TextView)convertView.findViewById(R.id.tvitemmissednum);
		
		convertView.setTag(holder);
		
		holder.indexView.setText(TaskCreateCheckListActivity.formatIndex(position));
		holder.descView.setText(item.getName());

		// When nothing is unchecked, the missed-count label is removed and the rate label is
		// anchored to the parent's right edge with a 5 dip right margin, taking the freed place.
		if (item.getUncheckedCount() == 0) {
			holder.missedView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.finishedRateView.getLayoutParams());
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.setMargins(0, 0, DensityUtil2.dipToPx(5.0F), 0);
			holder.finishedRateView.setLayoutParams(lp);
		} else {
			holder.missedView.setText("差" + String.valueOf(item.getUncheckedCount()) + "人");
		}
		// Passes done and total to formatPercent, where done is owners minus unchecked; e.g. 10
		// owners with 3 unchecked gives formatPercent(7, 10).
		holder.finishedRateView.setText(AppUtils.formatPercent(item.getOwnerCount()-item.getUncheckedCount(), item.getOwnerCount()));
		
		holder.rowView.setClickable(true);
		// A new listener per row captures this row's item.
		holder.rowView.setOnClickListener(new CheckListResultClickListener(this, item));
		
		return convertView;
	}

}
