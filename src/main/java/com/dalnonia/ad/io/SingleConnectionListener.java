/*
 * Callbacks from SingleConnection, returning the caller's sessionId and refValue unchanged.
 */
package com.dalnonia.ad.io;

public interface SingleConnectionListener {

	public void onReceive(String sessionId, String[] refValue, byte[] data);

	public void onError(String sessionId, String[] refValue, int errorCode,
			String message);
}
