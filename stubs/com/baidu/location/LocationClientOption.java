// Stand-in for the Baidu location SDK's client options (com.baidu.location.LocationClientOption).
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;
	int timeOut;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * Stored only: positions are passed on in the device's own coordinates.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/**
	 * Milliseconds between reports; below 1000 the client reports once per start.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * "all" adds an address and city to each fix.
	 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
