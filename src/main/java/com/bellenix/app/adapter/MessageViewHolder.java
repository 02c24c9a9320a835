/*
 * Plain holder for one chat row's views. The callbacks and runnables in this package reach into it
 * to toggle the progress bar, percent text and fail icon.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MessageViewHolder {
    ImageView imageView;
    TextView progressText;
    ProgressBar progressBar;
    ImageView failIcon;
    ImageView playIcon;
    TextView nameText;
    ImageView sendingIcon;
    TextView dateText;
    TextView timeText;
    TextView contentText;
    ImageView avatarImage;
    ImageView unreadDot;
    View bubble;
}
