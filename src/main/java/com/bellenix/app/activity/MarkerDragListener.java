/*
 * Listens to drags of markers on the activity's Baidu map. When a drag ends, it animates the map
 * to centre on the marker's new position; drag start and movement are ignored.
 */
package com.bellenix.app.activity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;

/**
 * Centres the map on a marker where the user drops it.
 */
class MarkerDragListener implements BaiduMap.OnMarkerDragListener {
	final BaiduMapActivity activity;

	MarkerDragListener(BaiduMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		activity.baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}
}
