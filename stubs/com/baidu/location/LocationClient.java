// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), fed by Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * While started, reports the device's last known position (gps when the option opens it, and
 * network; the newer of the two) to the listeners on the main thread: once at start, then every
 * scan span. Address and city come from the nearest entry of the stand-in's place list. Without a
 * known position nothing is reported.
 */
public final class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			report();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	private void report() {
		Location fix = lastKnownLocation();
		if (fix == null) {
			return;
		}
		String addrStr = null;
		String city = null;
		if ("all".equals(option.addrType)) {
			Places.Place place = Places.nearest(new LatLng(fix.getLatitude(), fix.getLongitude()));
			addrStr = place.city + place.address;
			city = place.city;
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), addrStr, city);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (option.openGps) {
			Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (gps != null && (best == null || gps.getTime() >= best.getTime())) {
				best = gps;
			}
		}
		return best;
	}
}
