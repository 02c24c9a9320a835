/*
 * Shows ContactRecord rows with a subtitle, key text, status icon and date header, reusing row
 * views through CommListHolder tags. Rows are grouped by each record's count: a count of 0 gets
 * one label and a grey background, and any other count gets another label and a white background.
 * The date header is shown only on the first row and wherever the count differs from the previous
 * row's.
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
import com.bellenix.app.contact.ContactRecord;

import java.util.ArrayList;

public class CommListAdapter extends BaseAdapter {

	private ArrayList	items	= new ArrayList();
	private Context		context;

	public CommListAdapter(Context context) {
		this.context = context;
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
		ContactRecord cr = (ContactRecord) getItem(position);

		// Views are inflated and looked up only for new rows. Recycled rows reuse the holder from
		// their tag, so every view property set below is set in both branches of its condition.
		if (convertView == null) {
			CommListHolder holder = new CommListHolder(this);

			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_comm_list, parent, false);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.fromView = (TextView) convertView.findViewById(R.id.from);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.status);
			holder.rootView = convertView.findViewById(R.id.root);

			convertView.setTag(holder);
		}

		CommListHolder holder = (CommListHolder) convertView.getTag();

		holder.fromView.setText(cr.getSubtitle());
		holder.contentView.setText(cr.getKey());
		if (cr.getCount() == 0) {
			holder.dateView.setText("Today");
			holder.rootView.setBackgroundColor(0xFFCCCCCC);
		} else {
			holder.dateView.setText("Yesterdy");
			holder.rootView.setBackgroundColor(0xFFFFFFFF);
		}
		// The status icon is visible only for records whose level equals GENDER_MALE.
		if (ContactRecord.GENDER_MALE == cr.getLevel()) {
			holder.statusIcon.setVisibility(View.VISIBLE);
		} else {
			holder.statusIcon.setVisibility(View.GONE);
		}
		// The header is hidden first and shown again only when needed, so a recycled row that had
		// a header does not keep it.
		holder.dateView.setVisibility(View.GONE);
		if (position == 0) {
			holder.dateView.setVisibility(View.VISIBLE);
		} else {
			// Example: counts 0, 0, 1 show the header on rows 0 and 2 only.
			ContactRecord crOld = (ContactRecord) getItem(position - 1);
			if (crOld.getCount() != cr.getCount()) {
				holder.dateView.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

}
