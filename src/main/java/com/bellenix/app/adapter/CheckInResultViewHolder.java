/*
 * Caches the child views of one check-in result row so a recycled row can be filled without
 * looking them up again.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class CheckInResultViewHolder {
    ImageView headImage;
    TextView nameText;
    View itemLayout;
    TextView timeText;
    TextView dateText;
    final CheckInResultAdapter owner;

    CheckInResultViewHolder(CheckInResultAdapter owner) {
        this.owner = owner;
    }
}
