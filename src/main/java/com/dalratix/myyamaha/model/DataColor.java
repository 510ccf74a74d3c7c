package com.dalratix.myyamaha.model;

/**
 * One colour: color is the swatch file name in the colour folder.
 */
public class DataColor {

	private String color;

	public DataColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}
}
