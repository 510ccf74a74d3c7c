package com.dalratix.myyamaha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dalratix.myyamaha.enums.KEYS;
import com.privolor.libs.fn.ZSharePref;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginShareTest extends FlowBase {

	static final String KEY = KEYS.KEY.SHAREPREF_FACEBOOK_TOKEN.GETKEY();

	static String label(Activity main) {
		return ((Button) main.findViewById(R.id.main_bt_log)).getText().toString();
	}

	@Test
	public void loginStoresTheTokenAndTheMenuPostsIt() throws Exception {
		System.clearProperty("stub.last/mobile/facebook/login");
		Activity splash = start(SplashActivity.class, new Intent());
		Activity main = clickAndFollow(splash, splash.findViewById(R.id.bn_login));
		assertEquals("stand-in-access-token", ZSharePref.getString(main, KEY));
		assertEquals("Log out", label(main));
		waitFor(() -> String.valueOf(System.getProperty("stub.last/mobile/facebook/login")).contains("access_token=stand-in-access-token"));
		assertTrue(System.getProperty("stub.last/mobile/facebook/login").contains("appid=2"));
		Activity relaunch = start(SplashActivity.class, new Intent());
		assertEquals("Log out", label(start(MainMenuActivity.class, shadowOf(relaunch).getNextStartedActivity())));
	}

	@Test
	public void logoutReturnsToTheSplashAndStaysLoggedOut() throws Exception {
		Activity splash = start(SplashActivity.class, new Intent());
		Activity main = clickAndFollow(splash, splash.findViewById(R.id.bn_login));
		Activity back = clickAndFollow(main, main.findViewById(R.id.main_bt_log));
		assertTrue(back instanceof SplashActivity && main.isFinishing());
		assertNull(ZSharePref.getString(back, KEY));
		Activity relaunch = start(SplashActivity.class, new Intent());
		assertNull(shadowOf(relaunch).getNextStartedActivity());
		assertEquals("Log in", label(clickAndFollow(relaunch, relaunch.findViewById(R.id.bn_enter))));
	}

	@Test
	public void bikeShareShowsTheFeedDialogAndPosts() throws Exception {
		Activity moto = bike(0);
		moto.findViewById(R.id.bn_share).performClick();
		View f = feed();
		String t = texts(f);
		assertTrue(t, t.contains("name: Lumo 125\n"));
		assertTrue(t, t.contains("description: สกู๊ตเตอร์ 125 ซีซี ประหยัดน้ำมัน\n"));
		assertTrue(t, t.contains("picture: http://dms.example/mobileapi/img/lumo125.png\n"));
		assertTrue(t, t.contains("link: http://www.dealer.example/lumo125\n"));
		clickText(f, "Share");
		assertEquals("แชร์ไปยังเฟซบุ๊คเรียบร้อยค่ะ", ShadowToast.getTextOfLatestToast());
	}
}
