// Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the overlays, the shown info window, the map centre and the my-location flag of one
 * MapView, and hands user actions to the listeners the code sets. There is no touch handling: the
 * perform* methods are how a test acts as the user would.
 */
public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	// The map opens on the centre of Beijing until the code moves it.
	private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404));
	private boolean myLocationEnabled;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMarkerDragListener markerDragListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public final Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay(this);
		overlays.add(overlay);
		return overlay;
	}

	final void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	/**
	 * Removes every overlay and the info window.
	 */
	public final void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		infoWindow = null;
	}

	/**
	 * The overlays on the map now, in the order they were added.
	 */
	public final List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	public final void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public final void hideInfoWindow() {
		infoWindow = null;
	}

	/**
	 * The info window shown now, or null.
	 */
	public final InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public final void setMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target);
	}

	public final void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public final MapStatus getMapStatus() {
		return mapStatus;
	}

	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public final boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	/**
	 * Draws the map view into a bitmap of its size and hands it to the callback on the main
	 * thread.
	 */
	public final void snapshot(final SnapshotReadyCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
						Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	/**
	 * A tap on an empty spot of the map.
	 */
	public final void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/**
	 * A tap on a place label of the map; returns the listener's answer.
	 */
	public final boolean performMapPoiClick(MapPoi poi) {
		return mapClickListener != null && mapClickListener.onMapPoiClick(poi);
	}

	/**
	 * A tap on a marker that is on the map; returns the listener's answer.
	 */
	public final boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && overlays.contains(marker)
				&& markerClickListener.onMarkerClick(marker);
	}

	/**
	 * Drags a draggable marker that is on the map to a new position.
	 */
	public final void performMarkerDrag(Marker marker, LatLng to) {
		if (!overlays.contains(marker) || !marker.isDraggable()) {
			return;
		}
		if (markerDragListener != null) {
			markerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(to);
		if (markerDragListener != null) {
			markerDragListener.onMarkerDrag(marker);
			markerDragListener.onMarkerDragEnd(marker);
		}
	}

	/**
	 * A tap on the info window shown now.
	 */
	public final void performInfoWindowClick() {
		if (infoWindow != null && infoWindow.listener != null) {
			infoWindow.listener.onInfoWindowClick();
		}
	}
}
