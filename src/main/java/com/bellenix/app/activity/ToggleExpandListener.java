/*
 * Expands or collapses the description text on each click; descExpanded records the current state
 * and chooses the button icon.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.R;

class ToggleExpandListener implements View.OnClickListener {
    final RtvActivity activity;
    
    ToggleExpandListener(RtvActivity t) {
        this.activity = t;
    }

    @Override
    public void onClick(View v) {
        if (!activity.descExpanded) {
        // Clearing single-line mode lets the description wrap over several lines until the next
        // click restores one line.
        activity.descText.setSingleLine(false);
        activity.descToggleButton.setBackgroundResource(R.drawable.less_songxin);
        activity.descExpanded = true;
        } else {
          activity.descText.setSingleLine(true);
          activity.descToggleButton.setBackgroundResource(R.drawable.more_large_white);
          activity.descExpanded = false;
        }
      }
  }
