/*
 * Holds the child views of one conversation row: avatar, name, last message, unread count, time
 * and date.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ConversationViewHolder {
    TextView nameText;
    RelativeLayout itemLayout;
    View rootView;
    TextView countText;
    TextView timeText;
    ImageView avatarImage;
    TextView dateText;
    TextView messageText;
}
