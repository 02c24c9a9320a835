/*
 * Handles a location fix for the map screen: stops the client, closes the progress dialog, ignores
 * a fix equal to the stored one, and stores the new fix and its city. It then either offers
 * navigation by dialog or centres the map, and for action type 2 recomputes check-in distances and
 * redraws their markers; the other paths replace the own-location marker.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bellenix.app.R;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LocationInfo;
import com.bellenix.app.util.Logger;

public class LocationReceiver implements BDLocationListener
{
	final BaiduMapActivity activity;

	public LocationReceiver(BaiduMapActivity baiduMapActivity) {
    	  activity = baiduMapActivity;
      }

	@Override
	public void onReceiveLocation(BDLocation loc)
	{
		LatLng latLng = null;
		if (loc == null)
		{
			return;
		}
		activity.locationClient.stop();
		if (activity.progressDialog != null) {
        	  activity.progressDialog.dismiss();
        	  activity.progressDialog = null;
          }
		
		// Exact coordinate equality with the stored fix returns early, leaving the map, city and
		// marker untouched.
		if (activity.currentLocation != null
				&& activity.currentLocation.getLatitude() == loc.getLatitude()
				&& activity.currentLocation.getLongitude() == loc.getLongitude())
		{
			Logger.log(Logger.levelDebug, "map", "same location, skip refresh");
			return;
		}
		
		activity.searchKeyword = loc.getCity();

		activity.currentLocation = loc;

		latLng = new LatLng(activity.currentLocation.getLatitude(),
				activity.currentLocation.getLongitude());

		
		// The map is not moved here; after showing the dialog the code falls through and still
		// replaces the own-location marker.
		if (activity.locateRequested) {
		  new AlertDialog.Builder(activity.instance)
	      .setTitle("导航到这里")
	      .setIcon(R.drawable.baidu_navi)
	      .setMessage("是否需要调用百度导航?")
	      .setPositiveButton("确定", new NavigateConfirmListener(this))
	      .setNegativeButton("取消", null)
	      .show();
		} else {
			activity.baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
			if (activity.actionType == 2) {
				// Walks entries in index order and stops at the first one whose type is 1, so
				// entries after it keep their old distance.
				for (int i = 0; i < activity.checkInDetails.size(); i++) {
					if (activity.checkInDetails.valueAt(i).type == 1) {
						break;
					} else {
						LocationInfo myLocationInfo =  AppUtils.parseLocation(activity.checkInDetails.valueAt(i).uid);
						double lng = myLocationInfo.latLng.longitude;
						double lat = myLocationInfo.latLng.latitude;		
						// A parsed point with a zero longitude or latitude is skipped, leaving its
						// distance unchanged.
						if (lng != 0 && lat != 0) {		
							activity.checkInDetails.valueAt(i).distance = (int) DistanceUtil.getDistance(latLng, myLocationInfo.latLng);		
						}		
					}
				}
				// Clears every overlay, redraws the check-in markers, then returns before the
				// own-location marker is added.
				activity.baiduMap.hideInfoWindow();
				activity.baiduMap.clear();
				activity.drawCheckInMarkers(activity.checkInDetails);
				return;
			}
		}

		activity.markerOptions = new MarkerOptions().position(latLng)
				.icon(activity.meMarkerIcon).zIndex(9).draggable(true);

		if (activity.myLocationMarker != null)
		{
			activity.myLocationMarker.remove();
		}

		activity.myLocationMarker = (Marker) activity.baiduMap.addOverlay(activity.markerOptions);
	}

	@Override
	public void onReceivePoi(BDLocation arg0)
	{
	}
}
