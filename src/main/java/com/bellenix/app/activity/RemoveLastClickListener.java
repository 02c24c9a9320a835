/*
 * Drops the newest queued request, then shows the one that is now last, or clears the request
 * display when the queue is empty.
 */
package com.bellenix.app.activity;

import android.view.View;

class RemoveLastClickListener implements View.OnClickListener {
    final RtvActivity activity;
    RemoveLastClickListener(RtvActivity t) {
        this.activity = t;
    }

    @Override
    public void onClick(View v) {
        // Needs at least one queued request; on an empty queue the index is -1 and remove throws.
        activity.requestQueue.remove(activity.requestQueue.size() - 1);
        if (activity.requestQueue.size() > 0) {
            activity.showLastRequest();
        } else {
            activity.clearRequests();
        }

      }
  }
