// Stand-in for the Baidu map SDK's marker (com.baidu.mapapi.map.Marker).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private LatLng position;
	private BitmapDescriptor icon;
	private final String title;
	private final boolean draggable;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map);
		position = options.position;
		icon = options.icon;
		title = options.title;
		draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	/**
	 * Package-private in this stub, unlike the SDK's public setPosition.
	 */
	void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	boolean isDraggable() {
		return draggable;
	}
}
