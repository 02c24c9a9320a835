/*
 * Shows each string in the list as an image by looking up a drawable of that name in the app's own
 * package, and reuses recycled row views.
 */
package com.bellenix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bellenix.app.R;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = View.inflate(getContext(), R.layout.row_expression, null);
		} else {
			view = convertView;
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_expression);
		
		String filename = getItem(position);
		// getIdentifier returns 0 when no drawable has that name.
		int id = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
		imageView.setImageResource(id);
		
		return view;
	}
}
