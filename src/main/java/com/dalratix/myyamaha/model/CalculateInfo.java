/*
 * Immutable holder of the calculator inputs as unparsed text. Because it is Serializable, it can
 * be stored or passed as one object.
 */
package com.dalratix.myyamaha.model;

import java.io.Serializable;

/**
 * The calculator's four inputs, kept as the text typed.
 */
public class CalculateInfo implements Serializable {

	/**
	 * A fixed id keeps earlier streams readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String price;
	private String down;
	private String month;
	private String percent;

	public CalculateInfo(String price, String down, String month, String percent) {
		this.price = price;
		this.down = down;
		this.month = month;
		this.percent = percent;
	}

	public String getPrice() {
		return price;
	}

	public String getDown() {
		return down;
	}

	public String getMonth() {
		return month;
	}

	public String getPercent() {
		return percent;
	}
}
