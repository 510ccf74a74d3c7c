/*
 * Lazily created singleton around a Google Analytics tracker. init must run first, as
 * ApiClientParameter does in onCreate; until then tracker is null and both sendEvent overloads do
 * nothing. Each event sets the tracker's screen name to entity and sends method as the label,
 * adding an action only in the three-argument form.
 */
package com.dalratix.myyamaha.manager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAmanager {

	private static String propId = "YOUR_GA_PROPERTY_ID";
	private static GAmanager instance;
	private static GoogleAnalytics analytics;
	private static Tracker tracker;

	public static GAmanager getInstance() {
		if (instance == null) {
			instance = new GAmanager();
		}
		return instance;
	}

	public void init(Context c) {
		analytics = GoogleAnalytics.getInstance(c);
		// Queued hits are dispatched every 30 * 60 = 1800 seconds.
		analytics.setLocalDispatchPeriod(30 * 60);
		tracker = analytics.newTracker(propId);
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

	}

	public void sendEvent(String entity, String method, String action) {
		if (tracker != null) {
			tracker.setScreenName(entity);
			tracker.send(new HitBuilders.EventBuilder().setAction(action)
					.setLabel(method).build());

		}
	}
	
	public void sendEvent(String entity, String method) {
		if (tracker != null) {
			tracker.setScreenName(entity);
			tracker.send(new HitBuilders.EventBuilder().setLabel(method).build());
		}
	}
}
