/*
 * Refreshes the chat adapter, then selects the last row; refreshing first makes the count include
 * the newest messages.
 */
package com.bellenix.app.activity;

class ScrollToBottomRunnable3 implements Runnable {
    final RtvActivity activity;
    ScrollToBottomRunnable3(RtvActivity t) {
        this.activity = t;
    }

    @Override
    public void run() {
        activity.chatAdapter.refresh();
        activity.listView.setSelection(activity.listView.getCount() - 1);
    }
  }
