package com.bellenix.app.adapter;

import java.util.Iterator;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.notice.BMSShortData;
import com.bellenix.app.noneui.notice.InviteOutingMsg;

/**
 * Sets status 3, in the notice and its pending entry, on the first cached invite whose activity id
 * matches the rejected outing, then stops. If no invite matches, nothing changes.
 */
class MarkOutingRejectedTask implements Runnable
{
    final RejectOutingClickListener listener;

    MarkOutingRejectedTask(RejectOutingClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        Iterator<BMSShortData> iterator = DataStore.tasks.iterator();
        while( iterator.hasNext() )
        {
            BMSShortData task = iterator.next();
            if( task instanceof InviteOutingMsg )
            {
                InviteOutingMsg invite = (InviteOutingMsg) task;
                if( invite.getActivityId() == listener.outing.getProfile().getOutingId())
                {
                    task.setStatus(3);
                    BMSShortData.updatePendingStatus(task, 3);
                    break;
                }
            }
        }
    }
}
