/*
 * Expands or collapses the notice text on each click; noticeExpanded records the current state and
 * chooses the icon.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.R;

class ToggleCollapseListener implements View.OnClickListener {
    final RtvActivity activity;
    
    ToggleCollapseListener(RtvActivity t) {
        this.activity = t;
    }

    @Override
    public void onClick(View v) {
        if (!activity.noticeExpanded) {
            // Clearing single-line mode lets the notice wrap over several lines, and the up icon
            // offers to collapse it again.
            activity.noticeText.setSingleLine(false);
            activity.noticeToggleButton.setBackgroundResource(R.drawable.icon_slide_up);
            activity.noticeExpanded = true;
          } else {
              activity.noticeText.setSingleLine(true);
              activity.noticeToggleButton.setBackgroundResource(R.drawable.icon_slide_down);
            activity.noticeExpanded = false;
          }
      }
  }
