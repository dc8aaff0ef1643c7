/*
 * Wraps a Baidu LocationClient: the constructor creates it, configure registers a receiver and
 * options, and start and stop control it. Each fix is forwarded to the single LocationCallback set
 * through setLocationCallback. That callback has to be set before the first fix arrives, because
 * the receiver calls it without a null check.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
	private LocationClient locationClient;

	public LocationHelper(Context context) {
		this.locationClient = new LocationClient(context);
	}

	public void configure() {
		locationClient.registerLocationListener(new LocationReceiver());
		locationClient.setLocOption(buildOptions());
	}

	public void start() {
		locationClient.start();
	}

	public void stop() {
		locationClient.stop();
	}

	private LocationCallback listener;

	public interface LocationCallback {
		public void onLocation(BDLocation location);
	}

	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			listener.onLocation(bdLocation);
		}
	}

	public void setLocationCallback(LocationCallback listener) {
		this.listener = listener;
	}

	private LocationClientOption buildOptions() {
		LocationClientOption option = new LocationClientOption();
		// Requests GPS, full address data and GCJ-02 coordinates from the client.
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("gcj02");
		option.setScanSpan(0);
		return option;
	}

	/**
	 * Checks only the GPS provider of the system LocationManager, independent of the Baidu
	 * client's state.
	 */
	public boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
