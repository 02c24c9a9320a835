/*
 * Reacts to a tap on a contact's info window by asking whether to call or send a message. It hands
 * itself to the call and SMS listeners so they can read the stored point id and the third
 * constructor value.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;

import com.baidu.mapapi.map.InfoWindow;
import com.bellenix.app.noneui.cache.DataStore;

class ContactInfoWindowListener implements InfoWindow.OnInfoWindowClickListener {

    final int pointId;
    final String displayName;
    final MarkerClickListener owner;

    ContactInfoWindowListener(MarkerClickListener owner, int pointId ,String displayName){
        this.owner=owner;
        this.pointId=pointId;
        this.displayName=displayName;
    }

    @Override
    public void onInfoWindowClick() {
        // The dialog is shown only for other people's points; a tap on the signed-in user's own
        // point does nothing.
        if(pointId!= DataStore.getCurrentUserId()){
            new AlertDialog.Builder(owner.owner.instance)
                    .setMessage("联系好友?")
                    .setPositiveButton("电话", new CallClickListener(this))
                    .setNegativeButton("短信", new SmsClickListener(this))
                    .show();
        }
    }
}
