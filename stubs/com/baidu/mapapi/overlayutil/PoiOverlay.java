// Stand-in for the POI overlay helper that ships with the Baidu map SDK's samples (com.baidu.mapapi.overlayutil.PoiOverlay).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts one marker per POI of a search result on the map. Set as the map's marker click listener,
 * it turns a tap on one of its markers into onPoiClick(index of that POI).
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap baiduMap;
	private PoiResult poiResult;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public PoiOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	/**
	 * One marker description per POI, in the result's order.
	 */
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (poiResult == null || poiResult.getAllPoi() == null) {
			return options;
		}
		for (PoiInfo poi : poiResult.getAllPoi()) {
			options.add(new MarkerOptions().position(poi.location).title(poi.name).zIndex(10));
		}
		return options;
	}

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions()) {
			overlays.add(baiduMap.addOverlay(options));
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : overlays) {
			overlay.remove();
		}
		overlays.clear();
	}

	/**
	 * Centres the map on the middle of the span of this overlay's markers.
	 */
	public void zoomToSpan() {
		if (overlays.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (Overlay overlay : overlays) {
			LatLng p = ((Marker) overlay).getPosition();
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
				new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
	}

	/**
	 * Called with the index of the tapped POI; true consumes the tap.
	 */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		int index = overlays.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
