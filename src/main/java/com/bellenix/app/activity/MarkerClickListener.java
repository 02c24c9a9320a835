/*
 * Handles marker taps on the map. The map always first pans to the tapped marker, and then the
 * activity's actionType decides what happens. Mode 1 offers navigation to the selected point, or
 * starts locating first. Mode 2 shows a contact card for a check-in. In modes 0 and 1, a tap on
 * the "my location" marker shows its address and makes it the selected marker. Every path returns
 * true, so the map treats the tap as consumed.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.bellenix.app.R;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LocationInfo;

class MarkerClickListener implements BaiduMap.OnMarkerClickListener {

    final BaiduMapActivity owner;

    MarkerClickListener(BaiduMapActivity activity) {
        this.owner = activity;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        owner.baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));

        // Mode 1 reacts only when the tapped marker sits at exactly the same coordinates as
        // selectedMarker; a tap on any other marker moves on to the my-location check below.
        if (owner.actionType == 1) {
            if (marker.getPosition().latitude == (owner.selectedMarker.getPosition().latitude)
                    && marker.getPosition().longitude == (owner.selectedMarker.getPosition().longitude)) {
                // Navigation needs a start point, so the dialog is offered only once the user's
                // own position is on the map.
                if (owner.myLocationMarker != null) {
                    new AlertDialog.Builder(owner.instance)  //create a new alert dialog
                            .setTitle("导航到这里") //title
                            .setIcon(R.drawable.baidu_navi)
                            .setMessage("是否需要调用百度导航?") //message
                            .setPositiveButton("确定",
                                    new NavigateClickListener(this, marker))
                            .setNegativeButton("取消", null).show();  //create and show dialog
                } else {
                    // With no own position yet, the target is kept in pendingLatLng and locating
                    // is started, with locateRequested set so the activity can continue once a fix
                    // arrives.
                    owner.locateRequested = true;
                    owner.pendingLatLng = marker.getPosition();
                    owner.startLocationClient();
                }
            }
        } else if (owner.actionType == 2) {
            // The marker title holds the check-in id as text. If it does not parse, the id stays 0
            // and is used for the lookup below.
            int checkinId = 0;
            try {
                checkinId = Integer.parseInt(marker.getTitle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Walks checkInDetails to find the entry whose key equals the id; the location string
            // of each visited entry is parsed before its key is compared.
            for (int i = 0; i < owner.checkInDetails.size(); i++) {
                LocationInfo locationInfo = AppUtils.parseLocation(((PoiItem) owner.checkInDetails.valueAt(i)).uid);
                if (checkinId == owner.checkInDetails.keyAt(i)) {
                    // The card is built only for a known person other than the signed-in user, yet
                    // a matching id still returns true without a card.
                    if (DataStore.getPerson(checkinId) != null && checkinId != DataStore.getCurrentUserId()) {
                        marker.setIcon(owner.selectedMarkerIcon);

                        View infoLayout = owner.getLayoutInflater().inflate(
                                R.layout.check_in_detail, null);
                        TextView userName = (TextView) infoLayout
                                .findViewById(R.id.user_name);
                        Button distanceIcon = (Button) infoLayout
                                .findViewById(R.id.distance_icon);
                        TextView distanceValue = (TextView) infoLayout
                                .findViewById(R.id.distance_text);
                        LinearLayout distanceLayout = (LinearLayout) infoLayout
                                .findViewById(R.id.distance);
                        TextView distanceIndicator = ((TextView) infoLayout
                                .findViewById(R.id.distance_ind));
                        distanceIndicator.setText(" <-  ");

                        // The distance row has three forms: type 1 shows the distance with a
                        // destination icon, a distance of -1 hides the row, and any other value
                        // shows the distance with a "me" icon.
                        if (((PoiItem) owner.checkInDetails.valueAt(i)).type == 1) {
                            distanceLayout.setVisibility(View.VISIBLE);
                            distanceValue.setText(String.valueOf(((PoiItem) owner.checkInDetails.valueAt(i)).distance));
                            distanceIcon.setBackgroundResource(R.drawable.check_in_destination);
                        } else if (((PoiItem) owner.checkInDetails.valueAt(i)).distance == -1) {
                            distanceLayout.setVisibility(View.GONE);
                        } else {
                            distanceIcon.setBackgroundResource(R.drawable.marker_me_small);
                            distanceLayout.setVisibility(View.VISIBLE);
                            distanceValue.setText(String.valueOf(((PoiItem) owner.checkInDetails.valueAt(i)).distance));
                        }

                        if (DataStore.friends.get(checkinId) != null) {
                            userName.setText(((UserProfile) DataStore.friends.get(checkinId)).resolveDisplayName());
                        }

                        TextView userAddr = (TextView) infoLayout.findViewById(R.id.address);
                        // The address line is shown only when the parsed address is non-empty.
                        if (!locationInfo.address.equals("")) {
                            userAddr.setText(locationInfo.address);
                            userAddr.setVisibility(View.VISIBLE);
                        }
                        ImageView map_marker = infoLayout.findViewById(R.id.marker);
                        map_marker.setVisibility(View.GONE);
                        LinearLayout functions = infoLayout.findViewById(R.id.actions);
                        functions.setVisibility(View.VISIBLE);
                        String phoneNumber = DataStore.getPerson(checkinId).getPhoneNumber();
                        // The window sits 47 pixels above the parsed check-in position (y offset
                        // -47), and the person's phone number is passed as the listener's third
                        // value.
                        InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoLayout), locationInfo.latLng, -47, new ContactInfoWindowListener(this, checkinId, phoneNumber));
                        owner.baiduMap.showInfoWindow(infoWindow);
                    }
                    return true;
                }
            }
            // Mode 2 always ends here, so it never reaches the my-location handling below.
            return true;
        }

        // Reached in modes 0 and 1 (and any other value); only the my-location marker gets a card.
        if (marker.equals(owner.myLocationMarker)) {
            LatLng selected = owner.myLocationMarker.getPosition();
            View infoLayout = owner.getLayoutInflater().inflate(
                    R.layout.poi_detail, null);

            TextView poiName = (TextView) infoLayout.findViewById(R.id.poi_name);
            poiName.setText("我的位置");
            TextView poiAddr = (TextView) infoLayout.findViewById(R.id.poi_addr);
            // The address line is hidden when there is no current fix or its address string is
            // empty.
            if (owner.currentLocation != null && !owner.currentLocation.getAddrStr().equals("")) {
                poiAddr.setText(owner.currentLocation.getAddrStr());
            } else {
                poiAddr.setVisibility(View.GONE);
            }
            // Only mode 0 swaps the search item for a back icon; send is made visible in either
            // mode just below.
            if (owner.actionType == 0) {
                owner.searchItem.setVisible(false);
                owner.getSupportActionBar().setIcon(R.drawable.back_small_grey);
                owner.sendItem.setVisible(true);
            }
            InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoLayout), selected, -47, owner.infoWindowClickListener);
            owner.sendItem.setVisible(true);
            owner.baiduMap.showInfoWindow(infoWindow);
            // Recording the marker as selectedMarker lets a later mode 1 tap on the same spot
            // match it by coordinates.
            owner.selectedMarker = marker;
        }
        return true;
    }

}
