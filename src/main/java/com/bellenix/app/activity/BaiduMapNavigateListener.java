/*
 * Reacts to a tap on a map info window for one position. It acts only when the activity's action
 * type is 1. If the own location marker exists, it asks for confirmation before navigating.
 * Otherwise it stores the target on the activity and starts the location client.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;
import com.bellenix.app.R;

class BaiduMapNavigateListener implements
        InfoWindow.OnInfoWindowClickListener {

    final BaiduMapActivity activity;
    final LatLng position;

    BaiduMapNavigateListener(BaiduMapActivity activity, LatLng position) {
        this.activity = activity;
        this.position = position;
    }

    public void onInfoWindowClick() {
        // A zero longitude or latitude counts as unset, so a point such as (0.0, 30.5) is ignored.
        if (activity.actionType == 1 && position.longitude != 0.0 && position.latitude != 0.0) {
            if (activity.myLocationMarker != null) {
                new AlertDialog.Builder(activity.instance)
                        .setTitle("导航到这里")
                        .setIcon(R.drawable.baidu_navi)
                        .setMessage("是否需要调用百度导航?")
                        .setPositiveButton("确定",
                                new BaiduMapNavigateConfirmListener(this))
                        .setNegativeButton("取消", null).show();
            } else {
                // No own position is known yet, so the target is kept in pendingLatLng with
                // locateRequested set before locating starts.
                activity.locateRequested = true;
                activity.pendingLatLng = position;
                activity.startLocationClient();
            }
        }
    }
}
