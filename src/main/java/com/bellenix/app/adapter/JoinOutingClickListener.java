/*
 * Opens the join screen for the outing shown in a row when it is tapped. If the outing is still
 * flagged new, a positive activity status in DataStore is first reset to 0 and the flag is
 * cleared. The outing id then goes to JoinHuodongActivity under the extra key "outingId".
 */
package com.bellenix.app.adapter;

import android.content.Intent;
import android.view.View;

import com.bellenix.app.activity.JoinHuodongActivity;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.cache.DataStore;

class JoinOutingClickListener implements View.OnClickListener
{
    final ContactWrapper outing;
    final ShouyaoHuodongAdapter adapter;

    JoinOutingClickListener(ShouyaoHuodongAdapter adapter, ContactWrapper outing)
    {
        this.adapter = adapter;
        this.outing = outing;
    }

    @Override
    public void onClick(View v)
    {
        // Only the first tap on a new outing resets the status, because the flag is cleared right
        // after.
        if( outing.getProfile().isNew )
        {
            if( DataStore.getActivityStatus() > 0 )
                DataStore.setActivityStatus(0, true);
            
            outing.getProfile().isNew = false;
        }
        
        Intent intent = new Intent(adapter.context, JoinHuodongActivity.class);
        intent.putExtra("outingId", outing.getProfile().getOutingId());
        adapter.context.startActivity(intent);
    }
}
