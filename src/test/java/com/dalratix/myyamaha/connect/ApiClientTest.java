/*
 * Checks the network client: fetching the bike list ends with the reply written to the log, and
 * the authentication parameters carry the token stored in shared preferences.
 */
package com.dalratix.myyamaha.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalratix.myyamaha.AppTestBase;
import com.dalratix.myyamaha.enums.KEYS;
import com.privolor.libs.fn.ZSharePref;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

public class ApiClientTest extends AppTestBase {

	@Test
	public void getMotoFetchesTheBikeListConvertsItAndLogsIt() throws Exception {
		// Null goes in the first and third arguments; the test only watches the log, so success
		// shows up as the first entry under the app's tag.
		ApiClient.getMoto(null, RuntimeEnvironment.getApplication(), null);
		waitFor(() -> !ShadowLog.getLogsForTag("Yamaha").isEmpty());
		List<LogItem> logs = ShadowLog.getLogsForTag("Yamaha");
		// The logged reply must be JSON opening with an array under its top-level key and must
		// name the first bike's resource.
		assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("{\"SaleCarShowroom\":[") && logs.get(0).msg.contains("\"resource_name\":\"lumo125\""));
	}

	@Test
	public void authenParamCarriesTheStoredToken() {
		Application app = RuntimeEnvironment.getApplication();
		ZSharePref.putString(app, KEYS.KEY.SHAREPREF_FACEBOOK_TOKEN.GETKEY(), "token-1");
		// Copying into a TreeMap sorts the keys, so the string does not depend on the map's own
		// order; exactly two entries are expected, the stored token and an app id of 2.
		assertEquals("{access_token=token-1, appid=2}", new java.util.TreeMap<>(ApiClientParameter.getAuthenParam(app)).toString());
	}
}
