/*
 * Walks the app from its launcher activity to the main menu and then taps each of the nine menu
 * icons in turn. The launcher class is read from the package manager's launch intent, so the test
 * follows whichever activity the manifest marks. Three parallel arrays give, per icon, the screen
 * it must open and the title that screen must show.
 */
package com.dalratix.myyamaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	@Test
	public void launcherEntersTheMenuAndEveryIconOpensItsScreen() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		Activity menu = clickAndFollow(splash, splash.findViewById(R.id.bn_enter));
		assertEquals(MainMenuActivity.class, menu.getClass());
		assertEquals("Log in", text(menu, R.id.main_bt_log));
		int[] icons = {R.id.bn_menuicon1, R.id.bn_menuicon2, R.id.bn_menuicon3, R.id.bn_menuicon4, R.id.bn_menuicon5, R.id.bn_menuicon6,
				R.id.bn_menuicon7, R.id.bn_menuicon8, R.id.bn_menuicon9};
		// Icon 7 opens the same screen and title as icon 1; the null slot for icon 8 means that
		// icon shows an alert with a message instead of a screen.
		Class<?>[] screens = {Menu1Activity.class, Menu2Activity.class, Menu3Activity.class, Menu4Activity.class, Menu5Activity.class,
				Menu6Activity.class, Menu1Activity.class, null, Menu9Activity.class};
		int[] titles = {R.string.menuicon_1, R.string.menuicon_2, R.string.menuicon_3, R.string.menuicon_4, R.string.menuicon_5,
				R.string.menuicon_6, R.string.menuicon_1, 0, R.string.menuicon_9};
		for (int i = 0; i < icons.length; i++) {
			// A null screen takes the dialog branch, and continue skips the screen and title
			// checks.
			if (screens[i] == null) {
				menu.findViewById(icons[i]).performClick();
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				assertTrue(d.isShowing());
				assertEquals("02-000-0000", shadowOf(d).getMessage().toString());
				continue;
			}
			Activity screen = clickAndFollow(menu, menu.findViewById(icons[i]));
			assertEquals(screens[i], screen.getClass());
			// The title is searched for across the whole decor view, so it may sit in any view of
			// the window.
			assertNotNull("title of icon " + (i + 1), find(screen.getWindow().getDecorView(), menu.getString(titles[i])));
		}
	}
}
