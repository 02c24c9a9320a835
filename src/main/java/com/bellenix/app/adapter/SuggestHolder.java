/*
 * Holds the title, subtitle and extra text views of one row plus the FriendListAdapter that owns
 * it.
 */
package com.bellenix.app.adapter;

import android.widget.TextView;

class SuggestHolder {
	final FriendListAdapter adapter;
	TextView subtitle;
	TextView title;
	TextView extra;

	SuggestHolder(final FriendListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

}
