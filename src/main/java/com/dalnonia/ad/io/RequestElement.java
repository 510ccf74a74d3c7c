/*
 * Holds one queued request's id, URL, optional body and content type; getElement returns them in
 * that order as a new array that run reads by position.
 */
package com.dalnonia.ad.io;

public class RequestElement {

	private String id = null;

	private String url = null;

	private byte[] data = null;

	private String contentType = null;

	protected void setElement(String id, String url, byte[] data,
			String contentType) {

		this.id = id;
		this.url = url;
		this.data = data;
		this.contentType = contentType;

	}

	protected Object[] getElement() {

		return new Object[] { id, url, data, contentType };

	}
}
