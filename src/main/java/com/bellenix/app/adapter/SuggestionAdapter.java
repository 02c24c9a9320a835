/*
 * Lists place suggestions from the map SDK, showing each key above its city and district.
 * replaceItems stores the suggestions with the typed keyword and triggers a redraw. Rows are
 * reused through a SuggestionHolder kept in the view's tag. The first occurrence of the keyword in
 * each key is colored blue.
 */
package com.bellenix.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.bellenix.app.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter {

	private ArrayList items = new ArrayList();
	private Context context;
	private String keyword;

	public SuggestionAdapter(Context content) {
		context = content;
	}

	/**
	 * Copies the list, so later changes by the caller do not show until the next call.
	 */
	public void replaceItems(List list, String keyword) {
		items.clear();
		items.addAll(list);
		this.keyword = keyword;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is empty; a position past the end still throws.
		return items.size() > 0 ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuggestionResult.SuggestionInfo suggestionInfo = (SuggestionResult.SuggestionInfo) getItem(position);
		SuggestionHolder holder;
		// 显示的列表项
		if (convertView == null) {
			holder = new SuggestionHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_suggest_addr_list, parent, false);
			holder.keyText = (TextView) convertView.findViewById(R.id.poi_key);
			holder.addressText = (TextView) convertView.findViewById(R.id.poi_address);
			holder.poiLayout = (LinearLayout) convertView.findViewById(R.id.poi);
			convertView.setTag(holder);
		} else {
			holder = (SuggestionHolder) convertView.getTag();
		}

		// Setting plain text first clears any highlight left from the row's previous use.
		holder.keyText.setText(suggestionInfo.key);
		// City and district are joined with no separator.
		holder.addressText.setText(suggestionInfo.city + suggestionInfo.district);

		if (keyword != null) {
			int index = suggestionInfo.key.indexOf(keyword);
			int end = index + keyword.length();
			// Only the first match is highlighted, and the search is case-sensitive; for key
			// "Central Park" and keyword "Park", index 8 to end 12 turns blue.
			if (index != -1) {
				Spannable style = new SpannableStringBuilder(suggestionInfo.key);
				// 颜色
				style.setSpan(new ForegroundColorSpan(Color.BLUE), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.keyText.setText(style);
			}
		}
		return convertView;
	}
}
