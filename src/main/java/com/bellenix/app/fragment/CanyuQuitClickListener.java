/*
 * On confirm, removes the fragment's selectedItem from DataStore by id and drops selectedPosition
 * from the adapter. Both fields must be set before the dialog is shown.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

import com.bellenix.app.noneui.cache.DataStore;

class CanyuQuitClickListener implements DialogInterface.OnClickListener {

    final FragmentHuodongCanyu fragment;

    CanyuQuitClickListener(FragmentHuodongCanyu in_fragment) {
        fragment = in_fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        DataStore.removeActivity(fragment.selectedItem.getProfile().getId());

        fragment.adapter.removeItem(fragment.selectedPosition);
    }
}
