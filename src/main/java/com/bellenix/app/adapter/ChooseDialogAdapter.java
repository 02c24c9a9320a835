/*
 * Lists ChooseItem entries as icon-and-name rows for a choice dialog. Positions registered through
 * disablePosition are drawn dimmed and are made unclickable and disabled. Disabled positions are
 * kept by index and do not depend on setItems, so they stay in force after the items are replaced.
 */
package com.bellenix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseDialogAdapter extends BaseAdapter {
	private ArrayList items = new ArrayList();
	/**
	 * Holds boxed Integer positions; indexOf compares them by value, and adding the same position
	 * twice changes nothing that getView sees.
	 */
	private ArrayList disabledPositions = new ArrayList();
	private Context context;

	public ChooseDialogAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Does not trigger a refresh, so the change shows only on the next getView for that position.
	 */
	public void disablePosition(int position) {
		disabledPositions.add(position);
	}
	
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseItem item = (ChooseItem) getItem(position);

		ChooseDialogHolder holder = new ChooseDialogHolder(this);

		// A fresh row is inflated on each call, so the alpha and color changes made for disabled
		// rows never reach other rows.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.adapter_choose_dialog, parent, false);
		holder.name = (TextView) convertView.findViewById(R.id.tasktypename);
		holder.icon = (ImageView) convertView.findViewById(R.id.tasktypeicon);
		convertView.setTag(holder);

		holder.icon.setImageResource(item.iconRes);
		holder.name.setText(item.name);
		
		if (disabledPositions.indexOf(position) != -1) {
			holder.icon.setClickable(false);
			holder.name.setClickable(false);
			holder.icon.setEnabled(false);
			holder.name.setEnabled(false);
			// Cuts the icon alpha to a third with integer division, e.g. 255 becomes 85.
			holder.icon.setImageAlpha(holder.icon.getImageAlpha() / 3);
			holder.name.setTextColor(0x50000000);
		}

		return convertView;
	}
}
