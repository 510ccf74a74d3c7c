package com.dalratix.myyamaha;

/**
 * One row of a dealer or place list.
 */
public class ItemPoi {
	public String xmlstr;
	public String title;
	public String image;
	public String distance;

	/**
	 * Great-circle distance in kilometres between two points given in degrees.
	 */
	public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
