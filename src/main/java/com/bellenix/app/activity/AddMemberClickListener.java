/*
 * Click handler for the member grid's add cell; forwards to the adapter's activity to open the
 * add-member dialog.
 */
package com.bellenix.app.activity;

import android.view.View;

class AddMemberClickListener implements View.OnClickListener {
    final MemberListAdapter adapter;

    AddMemberClickListener(final MemberListAdapter adapter1) {
        adapter = adapter1;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.showAddMemberDialog();
    }
}
