package com.bellenix.app.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * A count badge on one tab of a TabWidget, shown beside the tab's title.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, TabWidget tabWidget, int tabIndex) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
		// The tab's indicator view holds the badge beside its title.
		((ViewGroup) tabWidget.getChildTabViewAt(tabIndex)).addView(this);
	}

	/**
	 * Shows the badge while its text is a count above zero, and hides it otherwise.
	 */
	public void refresh() {
		String text = getText().toString();
		if (text.length() > 0 && !text.equals("0")) {
			show();
		} else {
			hide();
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
