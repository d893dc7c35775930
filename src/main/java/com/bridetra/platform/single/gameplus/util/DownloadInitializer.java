/*
 * Static location helpers. startLocationUpdates and stopLocationUpdates run periodic updates that
 * save the latest fix into SharedPreferences; getLocation reads one coordinate from the last known
 * location; getSavedLocation reads the saved string back. The LocationManager and listener are
 * static state shared by all methods. stopLocationUpdates uses the listener created by the latest
 * startLocationUpdates call, so start must come first.
 */
package com.bridetra.platform.single.gameplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.bridetra.platform.single.gameplus.app.GamePlusAPI;

public class DownloadInitializer {
	/**
	 * Selectors for getLocation's second argument.
	 */
	public final static int LONGITUDE = 1;
	public final static int LATITUDE = 2;

	private static LocationManager locationManager;
	private static LocationListener locationListener;

	public static void startLocationUpdates() {
		if (locationManager == null)
			locationManager = (LocationManager) GamePlusAPI.getInstance().getContextInstance().getSystemService(Context.LOCATION_SERVICE);
		// Each call replaces the stored listener, so stopLocationUpdates only removes the one from
		// the most recent start.
		locationListener = new GpsLocationListener();
		/**
		 * 优先使用网络定位，网络定位不可用时使用GPS
		 */
		try {
			// The network provider is preferred, and GPS is used only when it is off; if neither
			// is enabled, no updates are requested. Updates come at most every 3000 ms and after
			// at least 1 metre of movement.
			if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 3000, 1, locationListener);
			} else if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 3000, 1, locationListener);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public static void stopLocationUpdates() {
		locationManager.removeUpdates(locationListener);
	}

	private static class GpsLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			double altitude = location.getAltitude();
			SharedPreferences sp = GamePlusAPI.getInstance().getContextInstance().getSharedPreferences("location", Context.MODE_PRIVATE);
			// Stored as latitude, underscore, longitude; for example, 39.9 and 116.4 are stored as
			// "39.9_116.4". commit() writes synchronously on the callback thread.
			sp.edit().putString("location", latitude + "_" + longitude).commit();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Returns 0.0 when neither provider is enabled, when there is no last known fix, or when the
	 * selector is neither LONGITUDE nor LATITUDE.
	 */
	public static double getLocation(Context context, int location) {
		String provider = null;
		double data = 0D;
		Location l = null;
		if (locationManager == null)
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			provider = android.location.LocationManager.NETWORK_PROVIDER;
			l = locationManager.getLastKnownLocation(provider);
		} else if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			provider = android.location.LocationManager.GPS_PROVIDER;
			l = locationManager.getLastKnownLocation(provider);
		} else {
			return data;
		}
		if (l == null) {
			return data;
		}

		if (location == LONGITUDE) {
			data = l.getLongitude();
		} else if (location == LATITUDE) {
			data = l.getLatitude();
		}
		return data;
	}

	public static String getSavedLocation() {
		SharedPreferences sp = GamePlusAPI.getInstance().getContextInstance().getSharedPreferences("location", Context.MODE_PRIVATE);
		// Returns an empty string when no location has been saved yet.
		return sp.getString("location", "");
	}

}
