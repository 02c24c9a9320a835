/*
 * Rejects an outing from its row. It clears the new flag as the join listener does and sets
 * profile status 1. It sends a rejection reply and drops the outing from DataStore.activities. It
 * refreshes the main screen, removes the row and redraws the list, and then marks the matching
 * cached invite on a background thread.
 */
package com.bellenix.app.adapter;

import android.view.View;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

class RejectOutingClickListener implements View.OnClickListener
{
    final int position;
    final ContactWrapper outing;
    final ShouyaoHuodongAdapter adapter;

    RejectOutingClickListener(ShouyaoHuodongAdapter adapter, ContactWrapper outing, int position)
    {
        this.adapter = adapter;
        this.outing = outing;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        if( outing.getProfile().isNew )
        {
            if( DataStore.getActivityStatus() > 0 )
                DataStore.setActivityStatus(0, true);
            
            outing.getProfile().isNew = false;
        }

        outing.getProfile().setStatus(1);

        String rejectMsg = String.format("拒绝参加活动");
        MyApplication.getVbtsApiManager().outingReply(null, 0,
                outing.getProfile(), true, rejectMsg, false);
        DataStore.activities.remove(outing.getProfile().getOutingId());

        MainActivity mainActivity = (MainActivity) MyApplication
                .getActivity("MainActivity");
        // MainActivity may not be registered, and then the tab refresh is skipped, but the row is
        // still removed.
        if (mainActivity != null) {
            mainActivity.refreshActivityTab(2);
            mainActivity.onTabAction(4);
        }
        
        adapter.items.remove(position);
        adapter.notifyDataSetChanged();
        
        // The scan of DataStore.tasks runs off the UI thread, after the row is already gone from
        // the list.
        Thread t = new Thread(new MarkOutingRejectedTask(this));
        t.start();
    }
}
