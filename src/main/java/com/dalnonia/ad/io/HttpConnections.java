/*
 * Runs one background worker thread that sends queued GET and POST requests one at a time and
 * reports each response body or error text to a single listener, keyed by the caller's id. Callers
 * enqueue through get, post or getsFirst, which add a RequestElement to both the ordered Vector
 * and the id-keyed Hashtable and then notify the worker waiting on this object's monitor. The
 * worker removes the head from both collections before sending, so the same id can be queued again
 * while its request is in flight. While a request is being sent, abort makes the send methods
 * return early without calling the listener, and destroy ends the loop the next time the worker
 * checks alive.
 */
package com.dalnonia.ad.io;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class HttpConnections implements Runnable {

	/**
	 * Cleared only by destroy; the worker checks it after each wake-up and before each new
	 * request, so at most the request already in progress still runs.
	 */
	private volatile boolean alive = true;

	/**
	 * Set by aborting only while doSend is true, polled by the send methods between steps, and
	 * reset by the worker after each request so it never carries over to the next one.
	 */
	private volatile boolean abort = false;

	/**
	 * True only while the worker is between taking a request off the queue and finishing it.
	 */
	private volatile boolean doSend = false;

	/**
	 * Holds the sending order, and the head is sent next; every entry here is also in queueName
	 * under its id.
	 */
	private Vector<RequestElement> queue = new Vector<RequestElement>();

	/**
	 * Holds only waiting requests, not the one in flight; get and post use it to ignore a
	 * duplicate id, and getsFirst uses it to find and replace one.
	 */
	private Hashtable<String, RequestElement> queueName = new Hashtable<String, RequestElement>();

	/**
	 * Results that finish while this is null are dropped without any callback.
	 */
	private HttpConnectionsListener listener = null;

	/**
	 * Enqueue methods throw once this thread has returned from run.
	 */
	private Thread crun = null;

	/**
	 * The worker starts at once, so requests can be queued before a listener is set.
	 */
	public HttpConnections() {

		crun = new Thread(this);
		crun.start();
	}

	public void setHttpConnectionsListener(HttpConnectionsListener listener) {

		this.listener = listener;
	}

	/**
	 * Appends a GET at the tail; if the id is already waiting, the call does nothing and the
	 * earlier URL is kept. The method lock on this is what allows the notify that wakes the worker
	 * in run.
	 */
	public synchronized void get(String id, String url) throws Exception {

		if (!crun.isAlive()) {
			throw new Exception("Connection is destroyed.");
		}

		synchronized (queue) {
			synchronized (queueName) {

				if (queueName.get(id) == null) {

					RequestElement reqElem = new RequestElement();

					reqElem.setElement(id, url, null, null);

					queueName.put(id, reqElem);
					queue.addElement(reqElem);

					notify();
				}
			}
		}
	}

	/**
	 * A non-null data is what makes run choose a POST; passing null data queues a request that run
	 * sends as a GET.
	 */
	public synchronized void post(String id, String url, byte[] data)
			throws Exception {

		if (!crun.isAlive()) {
			throw new Exception("Connection is destroyed.");
		}

		synchronized (queue) {
			synchronized (queueName) {

				if (queueName.get(id) == null) {

					RequestElement reqElem = new RequestElement();

					reqElem.setElement(id, url, data, null);

					queueName.put(id, reqElem);
					queue.addElement(reqElem);

					notify();
				}
			}
		}
	}

	/**
	 * A non-null contentType makes run use the doPost overload that sends it as the Content-Type
	 * header.
	 */
	public synchronized void post(String id, String url, byte[] data,
			String contentType) throws Exception {

		if (!crun.isAlive()) {
			throw new Exception("Connection is destroyed.");
		}

		synchronized (queue) {
			synchronized (queueName) {

				if (queueName.get(id) == null) {

					RequestElement reqElem = new RequestElement();

					reqElem.setElement(id, url, data, contentType);

					queueName.put(id, reqElem);
					queue.addElement(reqElem);

					notify();
				}
			}
		}
	}

	/**
	 * Puts a batch of GETs at the front, in the batch's own order; each array holds the id at
	 * index 0 and the URL at index 1. For example, queue [A,B,C] with batch [X,B] gives [X,A,B,C],
	 * then [X,B',A,B,C], and after the old B is removed, [X,B',A,C].
	 */
	public synchronized void getsFirst(Vector<String[]> gets) throws Exception {

		if (!crun.isAlive()) {
			throw new Exception("Connection is destroyed.");

		}
		synchronized (queue) {
			synchronized (queueName) {

				int getCount = 0;

				for (int i = 0; i < gets.size(); i++) {

					String[] get = gets.elementAt(i);

					if (queueName.get(get[0]) == null) {

						RequestElement reqElem = new RequestElement();

						reqElem.setElement(get[0], get[1], null, null);

						queueName.put(get[0], reqElem);
						queue.insertElementAt(reqElem, getCount++);

					} else {

						// The waiting request for this id is replaced, so its old URL is discarded
						// and the new one moves to the front block.
						RequestElement reqElem = queueName.get(get[0]);

						RequestElement new_reqElem = new RequestElement();

						new_reqElem.setElement(get[0], get[1], null, null);

						queueName.put(get[0], new_reqElem);

						queue.insertElementAt(new_reqElem, getCount++);
						queue.removeElement(reqElem);

						// A repeated id inside one batch can remove one of the batch's own
						// entries. Starting from an empty queue, batch [X,X] leaves [X2] with
						// getCount 2, so getCount is clamped to 1; otherwise the next
						// insertElementAt would be past the end and throw.
						if (getCount > queue.size()) {
							getCount = queue.size();
						}
					}
				}

				// getCount is above zero whenever the batch had at least one entry, so an empty
				// batch wakes nobody.
				if (getCount > 0) {
					notify();
				}
			}
		}
	}

	/**
	 * Counts only waiting requests; the one being sent has already been removed.
	 */
	public int numofQueue() {

		return queue.size();
	}

	/**
	 * Does nothing while the worker is idle, so it cannot cancel a request that starts later. The
	 * send methods notice the flag only at their checkpoints, so a read that is already blocked
	 * can still wait for the 60 second timeout.
	 */
	public synchronized void aborting() {

		if (doSend) {
			abort = true;
		}
	}

	/**
	 * Cancels the request in flight, if any, and drops every waiting request without any listener
	 * callback for them.
	 */
	public void abortAllRequest() {

		this.aborting();
		synchronized (queue) {
			queue.removeAllElements();
			queueName.clear();
		}
	}

	/**
	 * A request that is already being sent is finished and delivered before the worker exits.
	 */
	public synchronized void destroy() {

		alive = false;
		notify();

		System.out.println("HttpConnections is destroying.");
	}

	public void run() {

		System.out.println("HttpConnections is started.");

		while (alive) {

			// Waits on this object's monitor to match the notify in the enqueue methods; the loop
			// rechecks emptiness after each wake-up. Interrupts are swallowed, so only destroy
			// ends the wait early.
			synchronized (this) {

				while (queue.isEmpty()) {

					try {

						wait();

					} catch (InterruptedException e) {
					}

					if (!alive)
						break;
				}
			}

			// Destroyed while waiting for work
			if (!alive)
				break;

			RequestElement reqElem = null;

			synchronized (queue) {
				synchronized (queueName) {

					// abortAllRequest may have emptied the queue since the wait
					if (queue.isEmpty())
						continue;

					// Removing the id together with the head lets the same id be queued again
					// while this request runs.
					reqElem = queue.elementAt(0);

					queue.removeElementAt(0);
					queueName.remove(reqElem.getElement()[0]);
				}
			}

			doSend = true;

			Object[] elem = reqElem.getElement();

			// A null body means GET; a body with a null content type means a form POST; otherwise
			// the POST carries the given type.
			if (elem[2] == null) {

				doGet((String) elem[0], (String) elem[1]);

			} else {

				if (elem[3] == null) {

					doPost((String) elem[0], (String) elem[1],
							(byte[]) elem[2]);
				} else {

					doPost((String) elem[0], (String) elem[1],
							(byte[]) elem[2], (String) elem[3]);
				}
			}

			// Both flags are reset after every request, so an abort aimed at this one cannot end
			// the next.
			doSend = false;
			if (abort)
				abort = false;
		}

		System.out.println("HttpConnections is destroyed.");
	}

	/**
	 * Sends one GET and passes the body to contentData on status 200. Any other status, including
	 * other 2xx codes such as 204, goes to errorEvent, as does any exception; an aborted request
	 * reports nothing.
	 */
	private void doGet(String id, String url) {

		HttpURLConnection conn = null;
		InputStream is = null;
		byte[] result = null;

		try {

			conn = (HttpURLConnection) (new URL(url)).openConnection();
			conn.setRequestMethod("GET");
			// Both limits are 60000 ms, or 60 seconds, for connecting and for each read.
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setAllowUserInteraction(false);
			conn.setInstanceFollowRedirects(true);
			conn.setUseCaches(false);

			// For a GET, getResponseCode is what opens the connection, so aborting here sends
			// nothing.
			if (abort) {
				return;
			}

			int rslt = conn.getResponseCode();
			if (rslt == HttpURLConnection.HTTP_OK) {

				is = conn.getInputStream();

				if (abort) {
					return;
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int i;

				// Reads one byte per call so that abort is checked after each byte; the whole body
				// is buffered in memory before delivery.
				while ((i = is.read()) != -1) {
					bos.write(i);

					if (abort) {
						return;
					}
				}

				result = bos.toByteArray();
				bos.close();

				if (listener != null)
					listener.contentData(id, result);

			} else {

				try {
					System.out.println("Receive - Other HTTP_RESPONSE_CODE "
							+ rslt);
				} catch (Exception e) {
				}

				// The second getResponseCode returns the code already read, so the message matches
				// the printed status.
				if (listener != null)
					listener.errorEvent(id,
							"HTTP Status " + conn.getResponseCode() + "\n"
									+ "description : "
									+ "The requested resource (" + url
									+ ") is not available.");
			}

			conn.disconnect();

		} catch (Exception e) {

			try {
				System.out.println("Receive - Exception:" + e.getMessage());
			} catch (Exception e2) {
			}
			// getMessage can be null for some exceptions, and errorEvent then receives null.
			if (listener != null)
				listener.errorEvent(id, e.getMessage());

		} finally {

			// Also covers the abort returns and the exception path, which skip the disconnect
			// inside the try.
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception de) {
				}
			}
		}
	}

	/**
	 * Follows the same flow as doGet, but writes data first with a fixed form-urlencoded
	 * Content-Type; abort is checked only after the whole body has been written.
	 */
	private void doPost(String id, String url, byte[] data) {

		HttpURLConnection conn = null;
		OutputStream os = null;
		InputStream is = null;
		byte[] result = null;

		try {

			conn = (HttpURLConnection) (new URL(url)).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setAllowUserInteraction(false);
			conn.setInstanceFollowRedirects(true);
			conn.setUseCaches(false);

			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// The header is the byte count as text, so a 12-byte body sends "12".
			conn.setRequestProperty("Content-Length", "" + data.length);

			conn.connect();

			os = conn.getOutputStream();
			os.write(data);
			os.flush();
			os.close();

			if (abort) {
				return;
			}

			int rslt = conn.getResponseCode();
			if (rslt == HttpURLConnection.HTTP_OK) {

				is = conn.getInputStream();

				if (abort) {
					return;
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int i;

				while ((i = is.read()) != -1) {
					bos.write(i);

					if (abort) {
						return;
					}
				}

				result = bos.toByteArray();
				bos.close();

				if (listener != null)
					listener.contentData(id, result);

			} else {

				try {
					System.out.println("Receive - Other HTTP_RESPONSE_CODE "
							+ rslt);
				} catch (Exception e) {
				}

				if (listener != null)
					listener.errorEvent(id,
							"HTTP Status " + conn.getResponseCode() + "\n"
									+ "description : "
									+ "The requested resource (" + url
									+ ") is not available.");
			}

			conn.disconnect();

		} catch (Exception e) {

			try {
				System.out.println("Receive - Exception:" + e.getMessage());
			} catch (Exception e2) {
			}
			if (listener != null)
				listener.errorEvent(id, e.getMessage());

		} finally {

			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception de) {
				}
			}
		}
	}

	/**
	 * Follows the same flow as the other doPost, but sends the caller's contentType instead of the
	 * form type.
	 */
	private void doPost(String id, String url, byte[] data, String contentType) {

		HttpURLConnection conn = null;
		OutputStream os = null;
		InputStream is = null;
		byte[] result = null;

		try {

			conn = (HttpURLConnection) (new URL(url)).openConnection();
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

			conn.connect();

			os = conn.getOutputStream();
			os.write(data);
			os.flush();
			os.close();

			if (abort) {
				return;
			}

			int rslt = conn.getResponseCode();
			if (rslt == HttpURLConnection.HTTP_OK) {

				is = conn.getInputStream();

				if (abort) {
					return;
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int i;

				while ((i = is.read()) != -1) {
					bos.write(i);

					if (abort) {
						return;
					}
				}

				result = bos.toByteArray();
				bos.close();

				if (listener != null)
					listener.contentData(id, result);

			} else {

				try {
					System.out.println("Receive - Other HTTP_RESPONSE_CODE "
							+ rslt);
				} catch (Exception e) {
				}

				if (listener != null)
					listener.errorEvent(id,
							"HTTP Status " + conn.getResponseCode() + "\n"
									+ "description : "
									+ "The requested resource (" + url
									+ ") is not available.");
			}

			conn.disconnect();

		} catch (Exception e) {

			try {
				System.out.println("Receive - Exception:" + e.getMessage());
			} catch (Exception e2) {
			}
			if (listener != null)
				listener.errorEvent(id, e.getMessage());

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
