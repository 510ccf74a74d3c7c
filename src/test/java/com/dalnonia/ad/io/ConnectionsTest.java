/*
 * Tests the queued HttpConnections worker and the one-shot SingleConnection against the local test
 * server, recording every listener call as a line in events. The callbacks run on another thread,
 * so the list is synchronized. The "hold" reply blocks that thread between two latches: the test
 * waits on holding to know the worker is busy, queues or reorders requests while they cannot run,
 * and then counts down release. Assertions check the order of ids and the start or content of each
 * line.
 */
package com.dalnonia.ad.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalratix.myyamaha.AppTestBase;
import com.dalratix.myyamaha.enums.URLS;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ConnectionsTest extends AppTestBase {

	/**
	 * DOWN points at port 1 on the local host, where the tests expect the connection to be
	 * refused; MISSING gives a 404.
	 */
	static final String LIST = "http://dms.example/mobileapi/Service.svc/GetListShowroomBike", LOGIN = "http://api.example/mobile/facebook/login",
			MISSING = "http://dms.example/mobileapi/none", DOWN = "https://127.0.0.1:1/none";

	/** Records "id body" or "id ! error"; a reply to "hold" waits until released. */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	final CountDownLatch holding = new CountDownLatch(1), release = new CountDownLatch(1);
	final HttpConnectionsListener listener = new HttpConnectionsListener() {
		public void contentData(String id, byte[] cont) {
			if (id.equals("hold")) {
				holding.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
			events.add(id + " " + new String(cont, StandardCharsets.UTF_8));
		}

		public void errorEvent(String id, String errorString) {
			events.add(id + " ! " + errorString);
		}
	};

	HttpConnections connections() throws Exception {
		HttpConnections c = new HttpConnections();
		c.setHttpConnectionsListener(listener);
		return c;
	}

	/**
	 * After the count is reached, a short sleep lets any extra event arrive, so the exact-count
	 * check also catches surplus replies.
	 */
	void waitForEvents(int n) throws Exception {
		waitFor(() -> events.size() >= n);
		Thread.sleep(100);
		assertEquals(n, events.size());
	}

	/**
	 * Reduces the events to their ids, the first word of each line, for example "hold c b a".
	 */
	String order() {
		StringBuilder b = new StringBuilder();
		for (String e : events)
			b.append(e.split(" ")[0]).append(' ');
		return b.toString().trim();
	}

	@Test
	public void queuedGetsAndPostsReachTheListenerWithTheBodyOrAnError() throws Exception {
		HttpConnections c = connections();
		c.get("list", LIST);
		c.post("login", LOGIN, "access_token=tok1&appid=2".getBytes());
		c.post("typed", LOGIN, "access_token=tok2".getBytes(), "application/x-www-form-urlencoded; charset=UTF-8");
		c.get("missing", MISSING);
		c.get("down", DOWN);
		// Successes and failures both come back in the order the requests were added.
		waitForEvents(5);
		c.destroy();
		assertEquals("list login typed missing down", order());
		assertTrue(events.get(0), events.get(0).startsWith("list {\"SaleCarShowroom\""));
		assertTrue(events.get(1), events.get(1).contains("\"access_token\":\"tok1\",\"appid\":\"2\""));
		assertTrue(events.get(2), events.get(2).contains("\"access_token\":\"tok2\""));
		assertTrue(events.get(3), events.get(3).startsWith("missing ! HTTP Status 404"));
		assertTrue(events.get(4), events.get(4).startsWith("down ! ") && events.get(4).contains("refused"));
	}

	@Test
	public void getsFirstPutsItsRequestsAheadOfTheQueuedOnes() throws Exception {
		HttpConnections c = connections();
		c.get("hold", LIST);
		holding.await();
		c.get("a", LIST);
		c.get("b", LIST);
		// The queue holds a and b, and getsFirst puts c and then b in front. The count of 3 shows
		// b is moved, not queued twice, which gives hold c b a.
		c.getsFirst(new Vector<>(Arrays.asList(new String[] {"c", LIST}, new String[] {"b", LIST})));
		assertEquals(3, c.numofQueue());
		release.countDown();
		waitForEvents(4);
		c.destroy();
		assertEquals("hold c b a", order());
	}

	@Test
	public void abortAllRequestDropsTheQueueAndDestroyStopsTheWorker() throws Exception {
		final HttpConnections c = connections();
		c.get("hold", LIST);
		holding.await();
		c.get("a", LIST);
		c.get("b", MISSING);
		// The held request is already running, so it still reports. The queued a and b are
		// dropped, and the a added later is the only other reply.
		c.abortAllRequest();
		assertEquals(0, c.numofQueue());
		release.countDown();
		c.get("a", LIST);
		waitForEvents(2);
		assertEquals("hold a", order());
		c.destroy();
		// destroy may take effect after it returns, so get is retried until it throws the
		// destroyed message. The count then shows that no reply arrived after destroy.
		waitFor(() -> {
			try {
				c.get("late", LIST);
				return false;
			} catch (Exception e) {
				return "Connection is destroyed.".equals(e.getMessage());
			}
		});
		assertEquals(2, events.size());
	}

	final SingleConnectionListener single = new SingleConnectionListener() {
		public void onReceive(String sessionId, String[] refValue, byte[] data) {
			events.add(sessionId + " " + refValue[0] + " " + new String(data, StandardCharsets.UTF_8));
		}

		public void onError(String sessionId, String[] refValue, int errorCode, String message) {
			events.add(sessionId + " " + refValue[0] + " ! " + errorCode + " " + message);
		}
	};

	@Test
	public void singleConnectionGetsAndPostsWithHeaders() throws Exception {
		Hashtable<String, String> accept = new Hashtable<>();
		accept.put("Accept", "application/json");
		// refValue is handed back unchanged, so each line starts with the session id and r1 or r2.
		new SingleConnection(single).get("moto", new String[] {"r1"}, URLS.URL.MOTO.GETURL(), accept);
		waitForEvents(1);
		Hashtable<String, String> form = new Hashtable<>();
		form.put("Content-Type", "application/x-www-form-urlencoded");
		new SingleConnection(single).post("login", new String[] {"r2"}, URLS.URL.LOGIN.GETURL(), "access_token=tok3".getBytes(), "text/plain", form);
		waitForEvents(2);
		assertTrue(events.get(0), events.get(0).startsWith("moto r1 {\"SaleCarShowroom\""));
		assertTrue(events.get(1), events.get(1).startsWith("login r2 {\"status\":\"ok\",\"access_token\":\"tok3\""));
	}

	@Test
	public void singleConnectionErrorsReachOnErrorWithTheirCodes() throws Exception {
		new SingleConnection(single).get("missing", new String[] {"r1"}, MISSING);
		waitForEvents(1);
		new SingleConnection(single).post("down", new String[] {"r2"}, DOWN, "x=1".getBytes());
		waitForEvents(2);
		// A 404 is reported with the non-OK code and the status in the message; a refused
		// connection is reported with the connection-fail code.
		assertTrue(events.get(0), events.get(0).startsWith("missing r1 ! " + SingleConnection.ERROR_HTTP_RESPONSE_CODE_NOT_HTTP_OK + " HTTP RESPONSE CODE : 404"));
		assertTrue(events.get(1), events.get(1).startsWith("down r2 ! " + SingleConnection.ERROR_HTTP_CONNECTION_FAIL + " ") && events.get(1).contains("refused"));
	}
}
