/*
 * Sends each GET or POST on its own new thread and reports the outcome to the listener given at
 * construction, passing the caller's sessionId and refValue through unchanged. There is no queue
 * and no cancellation, so parallel calls can finish and call back in any order, always on their
 * worker threads. In doPost the caller's headers are applied after the default ones, so a header
 * with the same name replaces the default. onError receives ERROR_HTTP_RESPONSE_CODE_NOT_HTTP_OK
 * for any status other than 200 and ERROR_HTTP_CONNECTION_FAIL for exceptions.
 */
package com.dalnonia.ad.io;

import com.dalratix.myyamaha.enums.URLS;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

public class SingleConnection {

    /**
     * These are codes passed to onError, not HTTP statuses; the actual HTTP status goes only in
     * the message text.
     */
    public static final int ERROR_HTTP_RESPONSE_CODE_NOT_HTTP_OK = 301;

    public static final int ERROR_HTTP_CONNECTION_FAIL = 302;

    private SingleConnectionListener listener = null;

    /**
     * With a null listener, requests still run, but their results are dropped.
     */
    public SingleConnection(SingleConnectionListener listener) {
        this.listener = listener;
    }

    public void get(String sessionId, String[] refValue, String url) {
        get(sessionId, refValue, url, null);
    }

    /**
     * Returns at once; each call starts a new thread, so the listener runs on that thread rather
     * than the caller's.
     */
    public void get(final String sessionId, final String[] refValue, final String url, final Hashtable<String, String> headers) {
        new Thread(new Runnable() {
            public void run() {
                doGet(sessionId, refValue, url, headers);
            }
        }).start();
    }

    /**
     * Uses application/x-www-form-urlencoded as the content type.
     */
    public void post(String sessionId, String[] refValue, String url, byte[] data) {

        post(sessionId, refValue, url, data, "application/x-www-form-urlencoded");
    }

    public void post(String sessionId, String[] refValue, String url, byte[] data, String contentType) {
        post(sessionId, refValue, url, data, contentType, null);
    }

    /**
     * A null data fails at data.length inside doPost and is reported as
     * ERROR_HTTP_CONNECTION_FAIL.
     */
    public void post(final String sessionId, final String[] refValue, final String url, final byte[] data, final String contentType, final Hashtable<String, String> headers) {

        new Thread(new Runnable() {
            public void run() {
                doPost(sessionId, refValue, url, data, contentType, headers);
            }
        }).start();
    }

    private void doGet(String sessionId, String[] refValue, String url, Hashtable<String, String> headers) {

        HttpURLConnection conn = null;
        InputStream is = null;
        byte[] result = null;

        try {
			
			// Only the request URL is lowercased before the comparison, so it matches only if the
			// constant equals that lowercased form.
			if(url.toLowerCase().equals(URLS.URL.MOTO.GETURL())){
				// The platform's default certificate and host checks apply
				conn = (HttpsURLConnection) new URL(url).openConnection();
			}else{
				conn = (HttpURLConnection)new URL(url).openConnection();
			}

            conn.setRequestMethod("GET");
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setAllowUserInteraction(false);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);

            // Headers are applied in Hashtable enumeration order; because a Hashtable holds no
            // null keys or values, each entry gives both a name and a value.
            if (headers != null && headers.size() > 0) {

                Enumeration<String> keys = headers.keys();

                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    conn.setRequestProperty(key, headers.get(key));
                }
            }

            // For a GET, getResponseCode opens the connection and sends the request.
            int rslt = conn.getResponseCode();
            if (rslt == HttpURLConnection.HTTP_OK) {

                is = conn.getInputStream();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                int i;

                // Reads the body one byte at a time until end of stream, then buffers all of it
                // before calling onReceive.
                while ((i = is.read()) != -1) {

                    bos.write(i);
                }

                result = bos.toByteArray();
                bos.close();

                if (listener != null) {
                    listener.onReceive(sessionId, refValue, result);
                }

            } else {

                // For example, a 404 arrives as errorCode 301 with a message starting "HTTP
                // RESPONSE CODE : 404".
                if (listener != null) {
                    listener.onError(sessionId, refValue, ERROR_HTTP_RESPONSE_CODE_NOT_HTTP_OK, "HTTP RESPONSE CODE : " + conn.getResponseCode()
                            + "\n" + "description : " + "The requested resource (" + url + ") is not available.");
                }
            }

            conn.disconnect();

        } catch (Exception e) {

            // Timeouts after 60 seconds, a malformed URL or a null url all end here; the message
            // may be null.
            if (listener != null) {
                listener.onError(sessionId, refValue, ERROR_HTTP_CONNECTION_FAIL, e.getMessage());
            }

        } finally {

            // Disconnects on every path, including after an exception.
            if (conn != null) {

                try {
                    conn.disconnect();

                } catch (Exception de) {
                }
            }
        }
    }

    /**
     * Unlike doGet, always opens a plain HttpURLConnection, and asks the server to close the
     * connection after responding.
     */
    private void doPost(String sessionId, String[] refValue, String url, byte[] data, String contentType, Hashtable<String, String> headers) {

        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        byte[] result = null;

        try {

            conn = (HttpURLConnection)new URL(url).openConnection();

            conn.setRequestMethod("POST");
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setAllowUserInteraction(false);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);

            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Content-Length", "" + data.length);
            conn.setRequestProperty("Connection", "close");

            if (headers != null && headers.size() > 0) {

                Enumeration<String> keys = headers.keys();

                while (keys.hasMoreElements()) {

                    String key = keys.nextElement();
                    conn.setRequestProperty(key, headers.get(key));
                }
            }

            // The connection is opened before getOutputStream, and the response code is read only
            // after the whole body has been written and closed.
            conn.connect();

            os = conn.getOutputStream();
            os.write(data);
            os.flush();
            os.close();

            int rslt = conn.getResponseCode();

            if (rslt == HttpURLConnection.HTTP_OK) {

                is = conn.getInputStream();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                int i;

                while ((i = is.read()) != -1) {

                    bos.write(i);
                }

                result = bos.toByteArray();
                bos.close();

                if (listener != null) {
                    listener.onReceive(sessionId, refValue, result);
                }

            } else {

                if (listener != null) {
                    listener.onError(sessionId, refValue, ERROR_HTTP_RESPONSE_CODE_NOT_HTTP_OK, "HTTP RESPONSE CODE : " + conn.getResponseCode()
                            + "\n" + "description : " + "The requested resource (" + url + ") is not available.");
                }
            }

            conn.disconnect();

        } catch (Exception e) {

            if (listener != null) {
                listener.onError(sessionId, refValue, ERROR_HTTP_CONNECTION_FAIL, e.getMessage());
            }

        } finally {

            if (conn != null) {

                try {
                    conn.disconnect();

                } catch (Exception de) {
                }
            }
        }
    }

}
