package com.dalratix.myyamaha.model;

import java.io.Serializable;

/**
 * An id and name pair, used for a bike's brand and class.
 */
public class Info implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public Info(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
