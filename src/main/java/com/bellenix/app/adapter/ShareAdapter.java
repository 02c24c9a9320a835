/*
 * Lists people who can take part in a bill, each with a checkbox and, when checked, a share count
 * and the money that share comes to. The amount typed in amountInput is split across the summed
 * share counts of all checked rows. Each row's money is written back into its BillShare. Each
 * ShareItem points at the holder of its current row, and the check, click and scroll listeners use
 * that link to find which item a view belongs to. The adapter-wide pickingCount flag switches a
 * row between showing its number picker and showing count and money.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareAdapter extends BaseAdapter {

	/**
	 * Exposed to the listeners in this package, which scan it to map a view back to its item.
	 */
	ArrayList<ShareItem> items = new ArrayList<ShareItem>();
	private Context context;
	/**
	 * Ids that start out checked; filled by parseSelected and read by setItems.
	 */
	private JSONArray selectedIds = null;
	/**
	 * Set by ShareCheckListener whenever a checkbox changes; never cleared here.
	 */
	boolean dirty = false;
	/**
	 * Field holding the bill total as decimal text; computeShare reads it on every recalculation.
	 */
	EditText amountInput = null;
	/**
	 * One flag shared by all rows: true while a number picker is shown in place of the count and
	 * money.
	 */
	boolean pickingCount = false;
	/**
	 * When set, rows hide the checkbox and show the stored money instead of recalculating it.
	 */
	boolean readOnly = false;

	public ShareAdapter(Context content) {
		super();
		context = content;
	}

	public void setReadOnly() {
		readOnly = true;
	}

	public void setAmountInput(EditText amountInput) {
		this.amountInput = amountInput;
	}

	NumberPicker.OnScrollListener scrollListener = new ShareScrollListener(this);

	View.OnClickListener clickListener = new ShareClickListener(this);

	/**
	 * Makes the share area and money visible but keeps the picker hidden, then recomputes every
	 * checked row because the total share count changed.
	 */
	void showCounter(ShareItem item) {
		if (item != null && item.holder != null) {
			item.holder.shareView.setVisibility(View.VISIBLE);
			item.holder.peopleCountText.setVisibility(View.VISIBLE);
			item.holder.moneyText.setVisibility(View.VISIBLE);
			item.holder.countPicker.setVisibility(View.GONE);

			// The picker allows 1 to 99 shares per person.
			item.holder.countPicker.setMaxValue(99);
			item.holder.countPicker.setMinValue(1);
			item.holder.countPicker.setValue(item.share.share);

			item.holder.peopleCountText.setText(String.valueOf(item.share.share));
			// Listeners are attached on each call because rows are freshly inflated.
			item.holder.countPicker.setOnScrollListener(scrollListener);
			item.holder.shareView.setOnClickListener(clickListener);
			item.holder.countPicker.setOnClickListener(clickListener);
			refreshTotals();
		}
	}

	/**
	 * With dotted the text must already be a JSON array; otherwise it is treated as a comma list,
	 * so "3,7" becomes [3,7]. Null or unparsable text leaves the previous selection in place.
	 */
	public void parseSelected(final String selection, boolean dotted) {
		if (selection != null)
			try {
				if (dotted)
					selectedIds = new JSONArray(selection);
				else
					selectedIds = new JSONArray("[" + selection + "]");
			} catch (JSONException e) {
			}
	}

	public void setItems(List tmpbillees) {

		// A null or empty list returns early and keeps the current items.
		if (tmpbillees == null || tmpbillees.size() == 0)
			return;
		items.clear();
		for (int i = 0; i < tmpbillees.size(); i++) {
			// Items whose person id is in the selection become checked through setChecked, which
			// also sets lastChecked; the others keep their checked state.
			if (isSelected(((ShareItem) tmpbillees.get(i)).person.getObjId()))
				((ShareItem) tmpbillees.get(i)).setChecked(true);
			items.add((ShareItem) tmpbillees.get(i));
		}
		notifyDataSetChanged();
	}

	boolean isSelected(int uid) {
		if (selectedIds != null)
			for (int i = 0; i < selectedIds.length(); i++) {
				// optInt yields 0 for entries that are not numbers, and 0 is skipped, so uid 0 is
				// never selected.
				int id = selectedIds.optInt(i);
				if (id != 0 && uid == id)
					return true;
			}
		return false;
	}

	/**
	 * Returns the money for share units in cents; count sums the share units of checked rows.
	 */
	int computeShare(int share) {
		// Works in cents, so "12.5" becomes 1250. Integer division drops the remainder: 1000 over
		// 3 shares gives 333 per share. Text that is not a number counts as 0.
		int fullamount = 0;
		try {
			fullamount = amountInput != null && amountInput.getText().toString().length() > 0 ? (int) Math.round(Double.valueOf(amountInput.getText().toString()) * 100) : 0;
		} catch (NumberFormatException e) {
			fullamount = 0;
		}
		// Example: 10.00 with checked rows of shares 1 and 2 gives count 3 and 333 cents per unit,
		// so the share-2 row gets 666. With nothing checked the whole amount is multiplied by
		// share.
		if (fullamount != 0) {
			int count = 0;
			for (int i = 0; i < items.size(); i++)
				if (items.get(i).checked) {
					count += items.get(i).share.share;
				}
			if (count != 0)
				fullamount /= count;
		}
		return fullamount * share;
	}

	/**
	 * Returns the adapter's own list, so the caller sees and can change the live items.
	 */
	public ArrayList getItems() {
		return items;
	}

	void hideCounter(ShareItem item) {
		if (item != null && item.holder != null) {
			item.holder.shareView.setVisibility(View.GONE);
			item.holder.peopleCountText.setVisibility(View.GONE);
			item.holder.moneyText.setVisibility(View.GONE);
			// An unchecked row drops back to one share before totals are recomputed for the
			// remaining checked rows.
			item.share.share = 1;
			refreshTotals();
		}
	}

	public int countChecked() {
		int c = 0;
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).checked)
				c++;
		return c;
	}
	/**
	 * Used in read-only mode: shows the money already stored in the share without recomputing it.
	 */
	void showTotal(ShareItem item) {
		if (item != null && item.holder != null) {
			item.holder.shareView.setVisibility(View.GONE);
			item.holder.peopleCountText.setVisibility(View.GONE);
			item.holder.moneyText.setVisibility(View.VISIBLE);
			item.holder.moneyText.setText("￥" + AppUtils.formatMoney(item.share.money));
		}
	}

	/**
	 * With pickingCount true the picker is shown at the current count; otherwise the picker's
	 * value becomes the share count and all totals are recomputed.
	 */
	void refreshItem(ShareItem item) {
		if (item != null && item.holder != null) {
			if (pickingCount) {
				item.holder.peopleCountText.setVisibility(View.GONE);
				item.holder.moneyText.setVisibility(View.GONE);
				item.holder.countPicker.setVisibility(View.VISIBLE);
				item.holder.countPicker.setValue(item.share.share);
			} else {
				item.holder.peopleCountText.setVisibility(View.VISIBLE);
				item.holder.moneyText.setVisibility(View.VISIBLE);
				item.holder.countPicker.setVisibility(View.GONE);
				item.share.share = item.holder.countPicker.getValue();
				item.holder.peopleCountText.setText(String.valueOf(item.share.share));
				refreshTotals();
			}
		}
	}

	/**
	 * @return the dirty
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Returns -1 when every item is checked, which includes an empty list; otherwise the number
	 * checked. For example, 2 of 3 checked gives 2 and 3 of 3 gives -1.
	 */
	public int getSelectedCount() {
		int c = 0;
		boolean b = true;
		for (int i = 0; i < items.size(); i++)
			if (!items.get(i).checked)
				b = false;
			else
				c++;
		return b ? -1 : c;
	}

	/**
	 * Only checked rows with a bound holder are updated; each result is also saved in share.money,
	 * while unchecked rows keep their old money.
	 */
	public void refreshTotals() {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).checked && items.get(i).holder != null) {
				ShareHolder holder = items.get(i).holder;
				int money = computeShare(items.get(i).share.share);
				holder.moneyText.setText("￥" + AppUtils.formatMoney(money));
				items.get(i).share.money = money;
			}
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareItem theItem = (ShareItem) getItem(position);
		ShareHolder holder;
		holder = new ShareHolder(this);
		// Every call inflates a new row, so the convertView passed in is not reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_billee_share, parent, false);
		holder.nameText = (TextView) convertView.findViewById(R.id.pengyouname);
		holder.avatar = (ImageView) convertView.findViewById(R.id.pengyouhead);
		holder.shareView = convertView.findViewById(R.id.shareitems);
		holder.peopleCountText = (TextView) convertView.findViewById(R.id.tvpeoplenum);
		holder.moneyText = (TextView) convertView.findViewById(R.id.tvmoney);
		holder.countPicker = (NumberPicker) convertView.findViewById(R.id.peoplenumpicker);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);

		// 显示列表信息
		// 头像和名字

		if (theItem.person.loadPic("profilehead.jpg") != null) {
			holder.avatar.setImageBitmap(theItem.person.loadPic("profilehead.jpg"));
		} else {
			// People without a stored picture get a fixed drawable.
			holder.avatar.setImageResource(R.drawable.ant_small);
		}

		holder.nameText.setText(theItem.person.resolveDisplayName());
		// 设置默认Check状态
		holder.checkBox.setChecked(theItem.checked);
		// The item must point at this holder before showTotal, showCounter or hideCounter run,
		// since they act only through item.holder.
		theItem.holder = holder;
		if (readOnly) {
			holder.checkBox.setVisibility(View.INVISIBLE);
			showTotal(theItem);
		} else {
			if (theItem.checked)
				showCounter(theItem);
			else
				hideCounter(theItem);
			// The listener is attached after setChecked above, so restoring the checked state does
			// not fire it or mark the adapter dirty.
			holder.checkBox.setOnCheckedChangeListener(new ShareCheckListener(this));
		}
		return convertView;
	}

}
