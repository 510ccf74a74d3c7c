package com.dalratix.myyamaha.model;

/**
 * One hotspot on the box image: x and y are whole pixels on the @2x image, image is a file name in
 * the same box folder.
 */
public class DataPoint {

	private String x;
	private String y;
	private String image;

	public DataPoint(String x, String y, String image) {
		this.x = x;
		this.y = y;
		this.image = image;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	public String getImage() {
		return image;
	}
}
