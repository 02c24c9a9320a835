/*
 * When the progress dialog shown while a location is being confirmed is cancelled, this closes the
 * dialog if it is still showing, logs the cancellation and finishes the map activity, so the
 * selection is abandoned.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.util.Logger;

class CancelRetrieveListener implements DialogInterface.OnCancelListener {

    final ConfirmLocationClickListener owner;

    CancelRetrieveListener(ConfirmLocationClickListener owner){
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (owner.mapActivity.progressDialog.isShowing()) {
            owner.mapActivity.progressDialog.dismiss();
        }
        Logger.log(Logger.levelDebug, "map", "cancel retrieve location");
        owner.mapActivity.finish();
    }

}
