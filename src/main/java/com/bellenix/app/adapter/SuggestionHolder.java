/*
 * Holds the key, address and layout views of one suggestion row and the SuggestionAdapter that
 * created it.
 */
package com.bellenix.app.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class SuggestionHolder {

	final SuggestionAdapter adapter;
	TextView keyText;
	TextView addressText;
	LinearLayout poiLayout;

	SuggestionHolder(final SuggestionAdapter adapter) {
		super();
		this.adapter = adapter;
	}

}
