// Stand-in for the Baidu map SDK's overlay base class (com.baidu.mapapi.map.Overlay).
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	/**
	 * Takes this overlay off its map; does nothing once it is off.
	 */
	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}
}
