// Stand-in for a map position.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude, longitude;

	/**
	 * Values are kept as given, whereas the real class clamps latitude and wraps longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String toString() {
		return latitude + ", " + longitude;
	}
}
