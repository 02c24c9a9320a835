/*
 * Holds an address and a Baidu LatLng. The no-argument form, an empty address at 0,0, is what
 * parseLocation returns for null or unrecognised input.
 */
package com.bellenix.app.util;

import com.baidu.mapapi.model.LatLng;

/**
 * 用于保存位置信息的
 * 
 */
public class LocationInfo {
	public String address;
	public LatLng latLng;

	public LocationInfo(String address, LatLng latLng) {
		this.address = address;
		this.latLng = latLng;
	}

	public LocationInfo() {
		this.address = "";
		this.latLng = new LatLng(0, 0);
	}
}
