/*
 * Opens the map screen for a tapped location message. It passes latitude, longitude, the address
 * and an action value of 1 as extras; the intent is built from the adapter's context but started
 * from its activity.
 */
package com.bellenix.app.adapter;

import android.content.Intent;
import android.view.View;

import com.easemob.util.LatLng;
import com.bellenix.app.activity.BaiduMapActivity;

class LocationClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    
    LatLng latLng;
    String address;

    public LocationClickListener(ChatAdapter outer, LatLng ltLng, String addr) {
        adapter = outer;
        latLng = ltLng;
        address = addr;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, BaiduMapActivity.class);
        intent.putExtra("INTENT_PARAM_LATITUDE", latLng.latitude);
        intent.putExtra("INTENT_PARAM_LONGITUDE", latLng.longitude);
        intent.putExtra("INTENT_PARAM_ADDRESS", address);
        intent.putExtra("INTENT_PARAM_ACTION", 1);
        adapter.activity.startActivity(intent);
    }

}
