/*
 * Tracks the device position from the network and GPS providers through one shared listener that
 * writes longitude, latitude and a source label into CommonEntity.mLocationEntity; whichever fix
 * arrives last wins.
 */
package com.garnofen.ecj.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.garnofen.ecj.model.CommonEntity;

/**
 * The device position: kept in CommonEntity.mLocationEntity from the GPS and network providers.
 */
public class LocationHelper {

	public static boolean isGpsEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private static final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			CommonEntity.mLocationEntity.setLongitude(location.getLongitude());
			CommonEntity.mLocationEntity.setLatitude(location.getLatitude());
			// Any provider other than GPS is labelled with the network text.
			CommonEntity.mLocationEntity.setSource(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? "GPS" : "网络");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** Starts following the position from every enabled provider. */
	@SuppressLint("MissingPermission")
	public static void startTracking(Context context) {
		LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		// Network is registered before GPS, so when both have a last known fix the GPS one is
		// written last and stays.
		for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			if (manager.isProviderEnabled(provider)) {
				// Requests updates every 5000 ms with no minimum distance; a disabled provider
				// gets no request.
				manager.requestLocationUpdates(provider, 5000, 0, listener);
				// Seeds the entity at once rather than waiting for the first update.
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					listener.onLocationChanged(last);
				}
			}
		}
	}
}
