/*
 * Handles a tap on the info window of a chosen point, but only while the map activity's actionType
 * is 0. It redraws that point alone as the selected marker, shows a spinner dialog and then asks
 * the activity to return the selected location. Cancelling the dialog goes through
 * CancelRetrieveListener, which finishes the activity.
 */
package com.bellenix.app.activity;

import android.app.ProgressDialog;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

class ConfirmLocationClickListener implements InfoWindow.OnInfoWindowClickListener {

    final BaiduMapActivity mapActivity;

    ConfirmLocationClickListener(BaiduMapActivity activity) {
        this.mapActivity = activity;
    }

    @Override
    public void onInfoWindowClick() {
        if (mapActivity.actionType == 0) {
            // Clearing removes every overlay. The old marker object still gives its position, and
            // a fresh, non-draggable marker at z-index 9 replaces it in selectedMarker.
            mapActivity.baiduMap.clear();
            LatLng selected = mapActivity.selectedMarker.getPosition();

            mapActivity.selectedMarker = (Marker) (mapActivity.baiduMap.
                    addOverlay(new MarkerOptions().position(selected).
                            icon(mapActivity.selectedMarkerIcon)
                            .zIndex(9)
                            .draggable(false)));

            mapActivity.progressDialog = new ProgressDialog(mapActivity.instance);
            mapActivity.progressDialog.setCanceledOnTouchOutside(false);
            mapActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mapActivity.progressDialog.setMessage("正在选定此位置...");
            // Outside touches cannot cancel the dialog, so a cancel comes from the back key; it
            // dismisses the dialog and finishes the activity.
            mapActivity.progressDialog.setOnCancelListener(new CancelRetrieveListener(this));
            mapActivity.progressDialog.show();
            mapActivity.returnSelectedLocation();
        }
    }

}
