/*
 * Listener for one location request made by AppUtils.requestLocation. On the first fix it stops
 * the client and posts one Message to the handler, with what set to the request code.
 */
package com.bellenix.app.util;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

final class LocationReceiver implements BDLocationListener {
	final LocationClient client;
	final Handler handler;
	final int requestCode;

	LocationReceiver(LocationClient client, Handler handler, int requestCode) {
		this.client = client;
		this.handler = handler;
		this.requestCode = requestCode;
	}

	/**
	 * 接收LBS服务的回调地址 单次请求完成后将直接调用LocationClient的stop函数进行结束
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopping first keeps the client from polling again on its one-second scan span, so each
		// request yields a single message.
		client.stop();

		Message msg = null;
		// A fix without a city counts as a failure: arg1 is 1 and obj stays null. Otherwise arg1
		// is 0 and obj is a LocationInfo holding the address string and coordinates.
		if (location.getCity() != null) {
			msg = Message.obtain(handler, requestCode, 0, 0);
			msg.obj = new LocationInfo(location.getAddrStr(), new LatLng(
					location.getLatitude(), location.getLongitude()));
		} else {
			msg = Message.obtain(handler, requestCode, 1, 0);
		}

		msg.sendToTarget();
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}
}
