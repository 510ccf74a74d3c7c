/*
 * Callbacks for HttpConnections: a response body or error text for each request id.
 */
package com.dalnonia.ad.io;

public interface HttpConnectionsListener {

	public void contentData(String id, byte[] cont);

	public void errorEvent(String id, String errorString);
}
