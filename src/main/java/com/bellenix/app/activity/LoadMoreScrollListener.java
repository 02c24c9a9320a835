package com.bellenix.app.activity;

import android.widget.AbsListView;

import java.util.List;

/**
 * Scroll listener that pages older chat messages in from the local database, 20 at a time, when
 * the list stops at its top.
 */
class LoadMoreScrollListener
        implements android.widget.AbsListView.OnScrollListener
{
    final IMChatActivity activity;

    LoadMoreScrollListener(IMChatActivity imchatactivity)
    {
        activity = imchatactivity;
    }

    /**
     * Unused; loading is triggered only when the scroll state changes.
     */
    public void onScroll(AbsListView abslistview, int i, int j, int k)
    {
    }

    /**
     * Only the idle state (0) is handled. A load runs only when the first visible row is 0, no
     * load is in progress, and haveMoreData is still true.
     */
    public void onScrollStateChanged(AbsListView abslistview, int i)
    {
        switch(i)
        {
        default:
            return;

        case 0:
            if(abslistview.getFirstVisiblePosition() == 0 && !activity.isLoading && activity.haveMoreData)
            {
                activity.loadMoreProgressBar.setVisibility(0);
                Object obj;
                try
                {
                    // chatType 1 uses loadMoreMsgFromDB; any other value uses the group variant.
                    // Both use the adapter's first message id as the anchor and ask for 20
                    // messages.
                    if(activity.chatType == 1)
                        obj = (List)activity.conversation.loadMoreMsgFromDB(activity.messageAdapter.getMessage(0).getMsgId(), 20);
                    else
                        obj = (List)activity.conversation.loadMoreGroupMsgFromDB(activity.messageAdapter.getMessage(0).getMsgId(), 20);
                }
                catch(Exception exception)
                {
                    // If loading throws, the progress bar is hidden and isLoading and haveMoreData
                    // stay as they were.
                    activity.loadMoreProgressBar.setVisibility(8);
                    return;
                }
                try
                {
                    // The short pause keeps the progress bar visible for at least 300 ms; an
                    // interrupt just skips the rest of the wait.
                    Thread.sleep(300L);
                }
                catch(InterruptedException interruptedexception) { }
                if(((List) (obj)).size() != 0)
                {
                    activity.messageAdapter.notifyDataSetChanged();
                    // The row at size - 1 becomes the selection; for example, 20 loaded messages
                    // select row 19, and 7 select row 6.
                    activity.listView.setSelection(((List) (obj)).size() - 1);
                    // A page shorter than 20 means the database has no more, so further
                    // top-of-list scrolls stop loading; for example, 20 keeps paging and 13 stops
                    // it.
                    if(((List) (obj)).size() != 20)
                        activity.haveMoreData = false;
                } else
                {
                    // An empty result also ends paging for this conversation.
                    activity.haveMoreData = false;
                }
                activity.loadMoreProgressBar.setVisibility(8);
                activity.isLoading = false;
                return;
            }
            break;
        }
    }
}
