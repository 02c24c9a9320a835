/*
 * Base list adapter that also supplies a section label for each row position.
 */
package com.bellenix.app.adapter;

import android.widget.BaseAdapter;

public abstract class IndexedAdapter extends BaseAdapter {
	public abstract String getSectionText(int position);
}
