/*
 * Reacts to taps on the blank map and on the map's built-in points of interest, and what it does
 * depends on the activity's actionType. In mode 0 a blank tap undoes a pending selection, and in
 * mode 2 it redraws the check-in markers. A POI tap outside mode 2 becomes a selection through
 * showPoiInfo.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

class MapClickListener implements BaiduMap.OnMapClickListener {

    final BaiduMapActivity owner;

    MapClickListener(BaiduMapActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Mode 0 drops the marked point and puts the search menu item back in place of send; the
        // suggestion list is hidden only if it was created.
        if (owner.actionType == 0) {
            owner.baiduMap.hideInfoWindow();
            if (owner.selectedMarker != null) {
                owner.selectedMarker.remove();
            }
            owner.sendItem.setVisible(false);
            owner.searchItem.setVisible(true);
            if (owner.suggestionList != null) {
                owner.suggestionList.setVisibility(View.GONE);
            }
        } else if (owner.actionType == 2) {
            owner.baiduMap.hideInfoWindow();
            owner.baiduMap.clear();
            owner.drawCheckInMarkers(owner.checkInDetails);
            owner.addCheckInMarker(owner.checkInLocation.latLng);
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        if (owner.actionType != 2) {
            MarkerOptions marker = new MarkerOptions().position(mapPoi.getPosition()).
                    icon(owner.selectedMarkerIcon)
                    .zIndex(9)
                    .draggable(false);
            PoiInfo poiInfo = new PoiInfo();
            poiInfo.name = mapPoi.getName();
            poiInfo.location = mapPoi.getPosition();
            // MapPoi carries only a name and a position, so the PoiInfo gets an empty address.
            poiInfo.address = "";
            owner.showPoiInfo(poiInfo, marker);
        }
        // Returning true marks the tap as handled in every mode, including mode 2, where the tap
        // is otherwise ignored.
        return true;
    }

}
