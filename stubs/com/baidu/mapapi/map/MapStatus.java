// Stand-in for the Baidu map SDK's map state (com.baidu.mapapi.map.MapStatus); only the centre is kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
	public final LatLng target;

	MapStatus(LatLng target) {
		this.target = target;
	}
}
