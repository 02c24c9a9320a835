package com.bellenix.app.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds one list row's view references and the ShouyaoHuodongAdapter it belongs to.
 */
class ItemViewHolder
{
    ImageView avatar;
    TextView nameView;
    TextView detailView;
    TextView timeView;
    TextView countView;
    TextView locationView;
    TextView statusView;
    ImageView icon;
    
    RelativeLayout contentLayout;
    RelativeLayout actionLayout;
    
    final ShouyaoHuodongAdapter adapter;

    ItemViewHolder(ShouyaoHuodongAdapter adapter)
    {
        this.adapter = adapter;
    }
}
