/*
 * Passes getCount() rather than a fixed index, so the selection follows whatever the list holds
 * when this runs.
 */
package com.bellenix.app.activity;

/**
 * 滚动到底部
 */
class ScrollToBottomRunnable2 implements Runnable
{
	final NewChatActivity activity;
	
	ScrollToBottomRunnable2(NewChatActivity activity) {
		this.activity = activity;
	}

	@Override
    public void run()
    {
        activity.list.setSelection(activity.list.getCount());
    }
}
