package com.dalratix.myyamaha;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServer;

/** Base of the app's tests: the stub server runs, screens are started as the app starts them and read as the user sees them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/** Idles the main looper until the condition holds (background connections post their results). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not met in 10 s");
	}

	/** Idles a while, for replies that should not come. */
	public static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the last action on from started, as the system would. */
	public static Activity follow(Activity from) {
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the view and starts the activity that the click started. */
	public static Activity clickAndFollow(Activity from, View view) {
		view.performClick();
		return follow(from);
	}

	/** Opens a home menu icon's screen, the device's last GPS fix at the test spot 13.75, 100.50. */
	public static Activity section(int icon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(13.75);
		here.setLongitude(100.50);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Activity home = start(MainMenuActivity.class, new Intent());
		return clickAndFollow(home, home.findViewById(icon));
	}

	/** The screen of the i-th bike of an icon's bike list, tapped once the list holds its three bikes. */
	public static Activity bike(int icon, int i) throws Exception {
		Activity list = section(icon);
		AdapterView<?> grid = list.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		return tap(list, grid, i);
	}

	/** The list, once it shows rows. */
	public static ListView list(Activity a, int id) throws Exception {
		ListView lv = a.findViewById(id);
		waitFor(() -> lv.getAdapter().getCount() > 0 && lv.isShown());
		return lv;
	}

	/** The i-th row of a list or grid, as its adapter builds it. */
	public static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The texts of every row. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			l.add(text(row(list, i)));
		return l;
	}

	/** Taps the i-th row of a list or grid and starts the screen it opened. */
	public static Activity tap(Activity from, AdapterView<?> list, int i) {
		list.performItemClick(row(list, i), i, i);
		return follow(from);
	}

	/** The texts of a view and its children, the empty ones left out, joined by "|". */
	public static String text(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = text(((ViewGroup) v).getChildAt(i));
			b.append(b.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
		}
		return b.toString();
	}

	public static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** The first text view under root that shows this text, or null. */
	public static TextView find(View root, String label) {
		if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), label);
			if (found != null) return found;
		}
		return null;
	}

	/** The bitmap an image view shows, or null (a cleared one holds a drawable without a bitmap). */
	public static Bitmap bitmap(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** The drawable resource an image view was given. */
	public static int imageRes(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Shares from a screen: waits for the feed dialog, posts it with its Share button and gives the texts it showed. */
	public static String share(Activity screen) throws Exception {
		screen.findViewById(R.id.bn_share).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog feed = ShadowDialog.getLatestDialog();
		String fields = text(feed.getWindow().getDecorView());
		find(feed.getWindow().getDecorView(), "Share").performClick();
		assertFalse(feed.isShowing());
		return fields;
	}

	/** Home on the deepest screen; each screen's result is delivered to the one that started it, which must close too. */
	public static void home(Activity... stack) {
		Activity child = stack[stack.length - 1];
		child.findViewById(R.id.bn_home).performClick();
		for (int i = stack.length - 2; i >= 0; i--) {
			assertTrue(child.isFinishing());
			shadowOf(stack[i]).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
			child = stack[i];
		}
		assertTrue(child.isFinishing());
	}

	/** Deletes a file or a folder with all it holds. */
	public static void delete(File f) {
		File[] kids = f.listFiles();
		for (int i = 0; kids != null && i < kids.length; i++) delete(kids[i]);
		f.delete();
	}
}
