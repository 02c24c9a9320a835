/*
 * Click handler for one member cell: in delete mode, picking anyone other than the current user
 * opens the removal dialog for that user and ends delete mode.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;

class MemberItemClickListener implements android.view.View.OnClickListener {
    final MemberListAdapter adapter;
    final int position;

    MemberItemClickListener(final MemberListAdapter adapter1, int pos) {
        adapter = adapter1;
        position = pos;
    }

    @Override
    public void onClick(View view) {
        // Outside delete mode, or on the current user's own cell, the click does nothing.
        if (adapter.deleteMode) {
            if (((UserProfile)adapter.getItem(position)).getUserId() != DataStore.getCurrentUserId()) {
                adapter.activity.showDeleteMemberDialog(((UserProfile)adapter.getItem(position)).getUserId());
                adapter.deleteMode = false;
            }
        }
    }
}
