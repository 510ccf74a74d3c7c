package com.dalratix.myyamaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Dealers and places: the home menu with the test location, list rows as the adapter builds them, the home chain. */
public abstract class PoiTestBase extends AppTestBase {

	static Activity section(int icon) {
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

	/** The texts of a view and its children, joined by "|". */
	static String text(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = text(((ViewGroup) v).getChildAt(i));
			b.append(b.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
		}
		return b.toString();
	}

	static ListView list(Activity a, int id) throws Exception {
		ListView lv = a.findViewById(id);
		waitFor(() -> lv.getAdapter().getCount() > 0 && lv.isShown());
		return lv;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view under root that shows this text. */
	static void click(View root, String label) {
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) root.performClick();
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			click(((ViewGroup) root).getChildAt(i), label);
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static List<String> rows(ListView lv) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(text(row(lv, i)));
		return l;
	}

	static Activity tap(Activity from, ListView lv, int i) {
		View row = row(lv, i);
		row.setOnClickListener(v -> lv.performItemClick(v, i, i));
		return clickAndFollow(from, row);
	}

	/** Shares from a detail screen: the feed dialog's text, posted with its Share button. */
	static String share(Activity detail) throws Exception {
		detail.findViewById(R.id.bn_share).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog feed = ShadowDialog.getLatestDialog();
		String fields = text(feed.getWindow().getDecorView());
		click(feed.getWindow().getDecorView(), "Share");
		assertFalse(feed.isShowing());
		assertEquals("แชร์ไปยังเฟชบุ๊คเรียบร้อยค่ะ", ShadowToast.getTextOfLatestToast());
		return fields;
	}

	/** Idles a while, for replies that should not come. */
	static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/** Home on the deepest screen; each screen's result is delivered to the one that started it, which must close too. */
	static void home(Activity... stack) {
		Activity child = stack[stack.length - 1];
		child.findViewById(R.id.bn_home).performClick();
		for (int i = stack.length - 2; i >= 0; i--) {
			assertTrue(child.isFinishing());
			shadowOf(stack[i]).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
			child = stack[i];
		}
		assertTrue(child.isFinishing());
	}
}
