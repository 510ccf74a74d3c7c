// Stand-in for the Facebook SDK session: opens at once as a fixed stand-in user (status callbacks follow on the main thread), grants publish permissions on request.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
	public static final String USER_ID = "100000000000001";
	public static final String USER_NAME = "Stand-in User";
	static final String TOKEN = "stand-in-access-token";
	private static final String SAVED = "com.facebook.Session.saved";
	private static Session active;

	private SessionState state = SessionState.CREATED;
	private String token;
	private final ArrayList<String> permissions = new ArrayList<String>();
	private final ArrayList<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;
		public OpenRequest(Activity activity) {}
		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		List<String> permissions;
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public Session(Context context) {}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	/**
	 * With allowLoginUI false, the session is returned in CREATED state and is never opened,
	 * whereas the real SDK opens it from a cached token when one exists.
	 */
	public static Session openActiveSession(Context context, boolean allowLoginUI, StatusCallback callback) {
		Session s = new Session(context);
		setActiveSession(s);
		s.addCallback(callback);
		if (allowLoginUI) {
			s.open();
		}
		return s;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && bundle != null) {
			Bundle b = new Bundle();
			b.putString("token", session.token);
			b.putStringArrayList("permissions", session.permissions);
			bundle.putBundle(SAVED, b);
		}
	}

	/**
	 * The tokenCache argument is ignored, unlike the real SDK, which uses it as the session's
	 * token cache. State is restored only from the bundle that saveSession wrote.
	 */
	public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
		Bundle b = bundle == null ? null : bundle.getBundle(SAVED);
		if (b == null) {
			return null;
		}
		Session s = new Session(context);
		s.token = b.getString("token");
		if (s.token != null) {
			s.permissions.addAll(b.getStringArrayList("permissions"));
			s.state = SessionState.CREATED_TOKEN_LOADED;
		}
		s.addCallback(callback);
		return s;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return token;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		open();
	}

	private void open() {
		if (isOpened() || isClosed()) {
			throw new UnsupportedOperationException("Session is " + state + ", it cannot be opened again");
		}
		token = TOKEN;
		setState(SessionState.OPENED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session is not open");
		}
		for (String p : request.permissions) {
			if (!permissions.contains(p)) {
				permissions.add(p);
			}
		}
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// nothing is ever started for a result: sign-in and permissions are answered at once
		return false;
	}

	public void closeAndClearTokenInformation() {
		token = null;
		permissions.clear();
		setState(SessionState.CLOSED);
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void setState(final SessionState s) {
		state = s;
		// callbacks come later on the main thread, as they do after a real sign-in screen
		for (final StatusCallback c : new ArrayList<StatusCallback>(callbacks)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					c.call(Session.this, s, null);
				}
			});
		}
	}
}
