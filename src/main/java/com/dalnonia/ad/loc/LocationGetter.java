/*
 * Tracks the device position for callers that read latitude and longitude on demand. The
 * constructor seeds the shared location field with the newest last-known fix among enabled
 * providers and registers this object for updates from each of them. onLocationChanged then
 * overwrites that field, and both getters read it, answering 0 while it is null.
 */
package com.dalnonia.ad.loc;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Listens to every enabled provider and keeps the newest fix. Latitude and longitude are 0 until
 * a fix is known.
 */
public class LocationGetter implements LocationListener {

	private Location location;

	public LocationGetter(Context context, int interval) {
		LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) return;
		for (String provider : manager.getProviders(true)) {
			// Each provider is tried on its own: a missing permission or an unknown provider is
			// swallowed, and the loop moves on to the next one.
			try {
				Location last = manager.getLastKnownLocation(provider);
				// Keeps the fix with the largest timestamp, so an older fix from a later provider
				// does not replace a newer one.
				if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
				manager.requestLocationUpdates(provider, interval, 0, this);
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {}
		}
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	/**
	 * Takes whatever fix arrives last, from any provider, without the time comparison the
	 * constructor uses.
	 */
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {}

	public void onProviderEnabled(String provider) {}

	public void onProviderDisabled(String provider) {}
}
