/*
 * Runs when the item-click delay ends and moves to the UI thread, where CanyuItemOpenRunnable
 * opens the item cw captured at click time.
 */
package com.bellenix.app.fragment;

import com.bellenix.app.contact.ContactWrapper;

import java.util.TimerTask;

class CanyuItemAnimTask extends TimerTask {

    final CanyuItemClickListener owner;

    final ContactWrapper cw;

    CanyuItemAnimTask(CanyuItemClickListener in_owner, ContactWrapper in_cw) {
        owner = in_owner;
        cw = in_cw;
    }

    @Override
    public void run() {

        owner.fragment.getActivity().runOnUiThread(new CanyuItemOpenRunnable(this));
    }
}
