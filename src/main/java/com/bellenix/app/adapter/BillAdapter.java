/*
 * Shows a list of Bill records, one row per bill. replaceItems copies the given bills into the
 * adapter's own list and asks the list view to redraw. For each row, getView looks up the biller's
 * profile in DataStore to fill in the avatar and name. It then fills the type icon, formatted
 * time, description and amount straight from the Bill.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;

import java.util.ArrayList;

public class BillAdapter extends BaseAdapter {

	/**
	 * Untyped list; getView casts each entry to Bill, so an entry of any other type throws
	 * ClassCastException when its row is drawn.
	 */
	private ArrayList items = new ArrayList();
	private Context context;

	public BillAdapter(Context content) {
		context = content;
	}

	/**
	 * Copies the bills rather than keeping the caller's list, so later changes to tmpBills do not
	 * show until this is called again.
	 */
	public void replaceItems(ArrayList tmpBills) {
		items.clear();
		items.addAll(tmpBills);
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
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bill theitem = (Bill) getItem(position);
		BillHolder holder;
		// Each call inflates a new row and builds a new holder, so the convertView passed in is
		// replaced and never read.
		holder = new BillHolder(this);
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bill_list, parent, false);
		holder.avatar = (ImageView) convertView.findViewById(R.id.ivpersonhead);
		holder.nameText = (TextView) convertView.findViewById(R.id.tvpersonname);
		holder.typeIcon = (ImageView) convertView.findViewById(R.id.ivbilltype);
		holder.dateText = (TextView) convertView.findViewById(R.id.tvbilldatetime);
		holder.amountText = (TextView) convertView.findViewById(R.id.tvbillamount);
		holder.descText = (TextView) convertView.findViewById(R.id.tvbilldesc);
		convertView.setTag(holder);

		// 显示列表信息
		// 头像和名字
		UserProfile theProfile = DataStore.getPerson(theitem.billerUid);
		// With no cached profile the avatar and name keep whatever the layout sets.
		if (theProfile != null) {
			if (theProfile.loadPic("profilehead.jpg") != null) {
				holder.avatar.setImageBitmap(theProfile.loadPic("profilehead.jpg"));
			} else {
				// With no stored picture the avatar is dimmed to a third of its alpha by integer
				// division, for example 255 becomes 85.
				holder.avatar.setImageAlpha(holder.avatar.getImageAlpha() / 3);
			}

			holder.nameText.setText(theProfile.resolveDisplayName());
		}
		// 类型
		holder.typeIcon.setImageResource(theitem.getBillTypeIcon());
		// 时间
		DateTime d = theitem.getTime();
		// The date is formatted by AppUtils.formatDateOrTime from the bill's DateTime.
		holder.dateText.setText(AppUtils.formatDateOrTime(d));
		// 备注
		holder.descText.setText(theitem.description);
		// 金额
		holder.amountText.setText(AppUtils.formatMoney(theitem.amount));
		return convertView;
	}

}
