/*
 * Shows one row per BillAssignee with that person's avatar, name and money figures. replaceItems
 * copies the given list into the adapter's own list and triggers a redraw. getView looks the
 * person up in DataStore by uid. It then writes the balance, cost, received, prePay and pay
 * amounts through AppUtils.formatMoney.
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
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.task.BillAssignee;
import com.bellenix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BilleeAdapter extends BaseAdapter {

	/**
	 * Untyped list; getView casts each entry to BillAssignee, so an entry of any other type throws
	 * ClassCastException when its row is drawn.
	 */
	private ArrayList items = new ArrayList();
	private Context context;

	public BilleeAdapter(Context content) {
		context = content;
	}

	/**
	 * Copies the entries, so later changes to the caller's list do not appear until this is called
	 * again.
	 */
	public void replaceItems(List tmpBillees) {

		items.clear();
		items.addAll(tmpBillees);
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
		BillAssignee theItem = (BillAssignee) getItem(position);
		BilleeHolder holder;
		// A fresh row and holder are made on every call, so the passed convertView is never
		// reused.
		holder = new BilleeHolder(this);
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_billee_list, parent, false);
		holder.avatar = (ImageView) convertView.findViewById(R.id.ivpersonhead);
		holder.nameText = (TextView) convertView.findViewById(R.id.tvpersonname);
		holder.balanceText = (TextView) convertView.findViewById(R.id.tvbalance);
		holder.costText = (TextView) convertView.findViewById(R.id.tvcost);
		holder.collectText = (TextView) convertView.findViewById(R.id.tvshoukuan);
		holder.owedText = (TextView) convertView.findViewById(R.id.tvjiaokuan);
		holder.payText = (TextView) convertView.findViewById(R.id.tvpay);
		convertView.setTag(holder);

		// 显示列表信息
		// 头像和名字

		UserProfile theProfile = DataStore.getPerson(theItem.getUid());
		// A missing profile leaves avatar and name as the layout defines them.
		if (theProfile != null) {
			if (theProfile.loadPic("profilehead.jpg") != null) {
				holder.avatar.setImageBitmap(theProfile.loadPic("profilehead.jpg"));
			} else {
				// No picture dims the default avatar to a third of its alpha, for example 255
				// becomes 85.
				holder.avatar.setImageAlpha(holder.avatar.getImageAlpha() / 3);
			}

			holder.nameText.setText(theProfile.resolveDisplayName());
		}

		// 余额：

		if (theItem.balance < 0) {

			// Only negative balances are recolored; because each row is freshly inflated, other
			// rows keep the layout's text color.
			holder.balanceText.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.red));
		}
		// The balance has no currency sign, while the four figures below are prefixed with "￥".
		holder.balanceText.setText(AppUtils.formatMoney(theItem.balance));

		holder.costText.setText("￥" + AppUtils.formatMoney(theItem.cost));
		holder.collectText.setText("￥" + AppUtils.formatMoney(theItem.received));
		holder.owedText.setText("￥" + AppUtils.formatMoney(theItem.prePay));
		holder.payText.setText("￥" + AppUtils.formatMoney(theItem.pay));

		return convertView;
	}

}
