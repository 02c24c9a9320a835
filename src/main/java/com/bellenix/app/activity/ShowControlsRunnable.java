/*
 * Swaps the idle layout for the talk layout. It shows the top bar, talk view, talk hint, status
 * text and status hint, and hides the idle view and idle hint.
 */
package com.bellenix.app.activity;

import android.view.View;

class ShowControlsRunnable implements Runnable {
    final RtvDelayedTask holder;

    ShowControlsRunnable(RtvDelayedTask t) {
        this.holder = t;
    }

    @Override
    public void run() {
        holder.activity.topBar.setVisibility(View.VISIBLE);
        holder.activity.idleView.setVisibility(View.GONE);
        holder.activity.idleHintView.setVisibility(View.GONE);
      
        holder.activity.talkView.setVisibility(View.VISIBLE);
        
        holder.activity.talkHintView.setVisibility(View.VISIBLE);
        
        holder.activity.statusText.setVisibility(View.VISIBLE);
        holder.activity.statusHintView.setVisibility(View.VISIBLE);
    }
  }
