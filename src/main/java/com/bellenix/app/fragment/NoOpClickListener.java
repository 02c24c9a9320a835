/*
 * Dialog click listener with an empty handler; pressing its button leaves only the dialog's own
 * default handling.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;

    NoOpClickListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
