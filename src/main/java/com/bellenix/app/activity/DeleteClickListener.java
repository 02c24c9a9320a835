/*
 * Click handler for the remove cell: logs the click, turns on the adapter's delete mode and
 * redraws the grid so delete badges appear.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.easemob.util.EMLog;

class DeleteClickListener implements View.OnClickListener {
    final MemberListAdapter adapter;

    DeleteClickListener(final MemberListAdapter adapter1) {
        adapter = adapter1;
    }

    @Override
    public void onClick(View v) {
        EMLog.d("GroupDetailsActivity", "删除按钮被点击");
        adapter.deleteMode = true;
        adapter.notifyDataSetChanged();
    }
}
