/*
 * Holds one voter cell's name and avatar views, which VoterGridAdapter tags on the cell.
 */
package com.bellenix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class VoterHolder {
	TextView nameText;
	ImageView avatar;
	final VoterGridAdapter adapter;
	VoterHolder(VoterGridAdapter adapter){
		this.adapter = adapter;
	}
}
