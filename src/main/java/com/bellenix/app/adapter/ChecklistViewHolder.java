/*
 * Caches the child views of one checklist row; ChecklistAdapter builds a new one for every row it
 * draws.
 */
package com.bellenix.app.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ChecklistViewHolder {
    TextView indexText;
    TextView itemText;
    CheckBox checkBox;
    ImageView lockIcon;
    final ChecklistAdapter owner;

    ChecklistViewHolder(ChecklistAdapter owner){
        this.owner=owner;
    }
}
