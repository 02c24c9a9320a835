/*
 * Shows an ordered checklist whose rows have either a checkbox or a lock icon, and records the
 * user's ticks on the ChecklistItem objects themselves. ChecklistCheckListener writes each change
 * to its item and sets the adapter's changed flag. Callers read the results back with
 * getCheckedStates and isChanged, and can freeze input with lockEditing.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;

import java.util.ArrayList;
import java.util.List;

public class ChecklistAdapter extends BaseAdapter {
    public ChecklistAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        super.notifyDataSetChanged();
    }

    /**
     * Turns editing off for good, since nothing sets editable back to true. The flag decides
     * whether the list is refreshed now or on its next redraw.
     */
    public void lockEditing(boolean update) {
        this.editable = false;
        if (update)
            super.notifyDataSetChanged();
    }

    public boolean[] getCheckedStates() {
        boolean[] result = null;
        // An empty checklist gives null, not a zero-length array. Otherwise the array follows the
        // list order.
        if (items.size() == 0) {
            result = null;
        } else {
            result = new boolean[items.size()];
            for (int i = 0; i < items.size(); i++) {
                result[i] = ((ChecklistItem) items.get(i)).checked;
            }
        }
        return result;
    }

    /**
     * True once any checkbox has been toggled since the adapter was built; nothing resets it.
     */
    public boolean isChanged() {
        return changed;
    }

    private ArrayList items = new ArrayList();
    boolean changed = false;
    /**
     * Read at row build time; rows already on screen keep their enabled state until redrawn.
     */
    private boolean editable = true;
    private Context context;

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
    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChecklistItem item = (ChecklistItem) getItem(position);
        // Each call inflates a fresh row and holder, ignoring convertView, so every checkbox
        // starts with no listener attached.
        ChecklistViewHolder holder = new ChecklistViewHolder(this);
        convertView = LayoutInflater.from(context)
                .inflate(R.layout.adapter_checklist_list, parent, false);
        holder.indexText = convertView.findViewById(R.id.zidingyiindex);
        holder.itemText = convertView.findViewById(R.id.zidingyiitem);
        holder.checkBox = convertView.findViewById(R.id.zidingyicheck);
        holder.lockIcon = convertView.findViewById(R.id.zidingyilocked);
        convertView.setTag(holder);
        // The index is 1-based and padded to two characters, so position 0 gives " 1. " and
        // position 11 gives "12. ".
        holder.indexText.setText(String.format("%2d. ", position + 1));
        holder.itemText.setText(item.label);

        // A true locked flag shows the checkbox; a false one shows the lock icon instead.
        if (item.locked) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.GONE);
            // The state is set before the listener is attached, so showing a stored tick does not
            // mark the list as changed.
            holder.checkBox.setChecked(item.checked);
            if (editable) {
                holder.checkBox.setEnabled(true);
                holder.checkBox.setOnCheckedChangeListener(new ChecklistCheckListener(this,item));
            } else {
                holder.checkBox.setEnabled(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
