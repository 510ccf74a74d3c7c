/*
 * Tests of login, logout and bike sharing. Logging in from the splash stores a token in shared
 * preferences, switches the menu button to "Log out" and posts the token to the server's login
 * path. A relaunch then skips the splash. Logging out clears the token, returns to the splash and
 * keeps it there on relaunch.
 */
package com.dalratix.myyamaha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalratix.myyamaha.enums.KEYS;
import com.privolor.libs.fn.ZSharePref;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginShareTest extends AppTestBase {

	/**
	 * Preference key of the login token; null under it means logged out.
	 */
	static final String KEY = KEYS.KEY.SHAREPREF_FACEBOOK_TOKEN.GETKEY();

	@Test
	public void loginStoresTheTokenAndTheMenuPostsIt() throws Exception {
		// Cleared so the wait below matches only this test's login request.
		System.clearProperty("stub.last/mobile/facebook/login");
		Activity splash = start(SplashActivity.class, new Intent());
		Activity main = clickAndFollow(splash, splash.findViewById(R.id.bn_login));
		assertEquals("stand-in-access-token", ZSharePref.getString(main, KEY));
		assertEquals("Log out", text(main, R.id.main_bt_log));
		// String.valueOf turns a missing property into "null", so contains does not throw while
		// the request is still pending.
		waitFor(() -> String.valueOf(System.getProperty("stub.last/mobile/facebook/login")).contains("access_token=stand-in-access-token"));
		assertTrue(System.getProperty("stub.last/mobile/facebook/login").contains("appid=2"));
		Activity relaunch = start(SplashActivity.class, new Intent());
		// A relaunched splash starts the main menu by itself, which still shows the logged-in
		// state.
		assertEquals("Log out", text(start(MainMenuActivity.class, shadowOf(relaunch).getNextStartedActivity()), R.id.main_bt_log));
	}

	@Test
	public void logoutReturnsToTheSplashAndStaysLoggedOut() throws Exception {
		Activity splash = start(SplashActivity.class, new Intent());
		Activity main = clickAndFollow(splash, splash.findViewById(R.id.bn_login));
		Activity back = clickAndFollow(main, main.findViewById(R.id.main_bt_log));
		assertTrue(back instanceof SplashActivity && main.isFinishing());
		assertNull(ZSharePref.getString(back, KEY));
		Activity relaunch = start(SplashActivity.class, new Intent());
		// After logout a relaunched splash starts nothing by itself, and entering without login
		// shows "Log in".
		assertNull(shadowOf(relaunch).getNextStartedActivity());
		assertEquals("Log in", text(clickAndFollow(relaunch, relaunch.findViewById(R.id.bn_enter)), R.id.main_bt_log));
	}

	@Test
	public void bikeShareShowsTheFeedDialogAndPosts() throws Exception {
		// share returns the feed dialog's fields joined by "|" for the first bike.
		assertEquals("name: Lumo 125|caption: http://www.dealer.example|description: สกู๊ตเตอร์ 125 ซีซี ประหยัดน้ำมัน|link: http://www.dealer.example/lumo125"
				+ "|picture: http://dms.example/mobileapi/img/lumo125.png|Share|Cancel", share(bike(R.id.bn_menuicon1, 0)));
		assertEquals("แชร์ไปยังเฟซบุ๊คเรียบร้อยค่ะ", ShadowToast.getTextOfLatestToast());
	}
}
