/*
 * Positive-button handler of the navigation dialog. It starts navigation from the my-location
 * marker's position to the tapped marker. The dialog is only offered when that marker exists, and
 * the button index is not used.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.baidu.mapapi.map.Marker;

class NavigateClickListener implements DialogInterface.OnClickListener {

    final Marker marker;
    final MarkerClickListener owner;

    NavigateClickListener(MarkerClickListener owner, Marker marker){
        this.owner = owner;
        this.marker = marker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.startNavigation(owner.owner.myLocationMarker.getPosition(), marker.getPosition());
    }

}
