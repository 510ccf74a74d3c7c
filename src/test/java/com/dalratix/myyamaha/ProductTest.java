/*
 * Drives the bike catalogue end to end under Robolectric, from the grid of bikes through download
 * and unpacking to the 360 view, colour, specification and web page screens. Each test starts with
 * external storage holding no unpacked bike folder. The helpers chain: openList stores the list
 * activity in the list field, open taps a cell of that stored grid, and downloaded runs both and
 * then a download click, so open only works after openList. Images are checked by comparing a
 * view's bitmap with the unpacked file under DIR.
 */
package com.dalratix.myyamaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;

import com.dalratix.myyamaha.manager.MyDownloadManager;
import com.privolor.libs.fn.ZSharePref;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class ProductTest extends AppTestBase {
	/**
	 * Folder the first bike's archive unpacks into; shows reads every expected image from here, so
	 * it must match the resource name the first bike carries.
	 */
	static final String DIR = MyDownloadManager.path + "lumo125/";
	/**
	 * Set by openList and read by open; null until openList has run in the current test.
	 */
	Activity list;

	@Before
	public void storageWithoutBikeFiles() {
		// the app keeps the folder of its first start; a device's storage stays put between runs
		ShadowEnvironment.setExternalStorageDirectory(new File(MyDownloadManager.path).getParentFile().toPath());
		// Removing the whole download folder means no bike counts as downloaded and no zip is left
		// over, so each test sees the download button again.
		delete(new File(MyDownloadManager.path));
	}

	GridView openList() throws Exception {
		list = section(R.id.bn_menuicon1);
		GridView grid = list.findViewById(R.id.gridview);
		// The grid fills asynchronously; three children match the three bikes the tests rely on,
		// and later code reads cells 0, 1 and 2.
		waitFor(() -> grid.getChildCount() == 3);
		return grid;
	}

	/** Taps the i-th bike of the open list; it opens a bike screen. */
	Menu1MotoActivity open(int i) {
		Activity bike = tap(list, list.findViewById(R.id.gridview), i);
		// Checking the class here fails fast if the tap opened some other screen, before the cast
		// below.
		assertEquals(Menu1MotoActivity.class, bike.getClass());
		return (Menu1MotoActivity) bike;
	}

	/**
	 * Returns a bike screen whose files are unpacked; point0 becoming visible is the sign that the
	 * download ended and the hotspots were laid out.
	 */
	Menu1MotoActivity downloaded() throws Exception {
		openList();
		Menu1MotoActivity bike = open(0);
		bike.findViewById(R.id.bt_download).performClick();
		waitFor(() -> bike.findViewById(R.id.point0).getVisibility() == View.VISIBLE);
		return bike;
	}

	static boolean shows(View v, String file) {
		// A view with no image gives false rather than throwing, and a match needs pixel equality
		// through Bitmap.sameAs with the decoded file.
		Bitmap b = bitmap(v);
		return b != null && b.sameAs(BitmapFactory.decodeFile(DIR + file));
	}

	static void drag(View v, float from, float to) {
		// Down, move and up all sit at y 10, so only the horizontal distance counts: drag(v, 200,
		// 100) moves 100 px to the left.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
	}

	@Test
	public void listShowsTheBikesAndOnTheNextOpenTheCachedCopyBeforeTheReply() throws Exception {
		GridView grid = openList();
		View first = grid.getChildAt(0);
		assertEquals("Lumo 125", text(first.findViewById(R.id.item_txt_name)));
		assertEquals("2024", text(first.findViewById(R.id.item_txt_year)));
		assertEquals("สกู๊ตเตอร์ 125 ซีซี ประหยัดน้ำมัน", text(first.findViewById(R.id.item_txt_price)));
		assertEquals("Ardea 250", text(grid.getChildAt(2).findViewById(R.id.item_txt_name)));
		// Only create() runs here and nothing waits, so the three items in this second adapter
		// must come from a copy saved by the first load, not from a fresh reply.
		Activity again = Robolectric.buildActivity(Menu1Activity.class, list.getIntent()).create().get();
		GridView cached = again.findViewById(R.id.gridview);
		assertEquals(3, cached.getAdapter().getCount());
		assertEquals("Vento 155", text(row(cached, 1).findViewById(R.id.item_txt_name)));
	}

	@Test
	public void downloadUnpacksTheFilesAndShowsTheBoxWithItsHotspots() throws Exception {
		openList();
		Menu1MotoActivity bike = open(0);
		// The first sub screen button stays disabled until the bike's files exist.
		assertFalse(bike.findViewById(R.id.bn_menu0).isEnabled());
		View download = bike.findViewById(R.id.bt_download);
		download.performClick();
		waitFor(() -> bike.findViewById(R.id.point0).getVisibility() == View.VISIBLE);
		// One file from each unpacked folder must be present, and the zip must be gone afterwards.
		for (String f : new String[] {"box/data.json", "color/color_3@2x.png", "color/swatch_3.png", "360/360_8@2x.png", "specification/bg_specification@2x.png"})
			assertTrue(f, new File(DIR + f).isFile());
		assertFalse(new File(MyDownloadManager.path + "lumo125.zip").exists());
		assertEquals(View.GONE, download.getVisibility());
		assertTrue(bike.findViewById(R.id.bn_menu0).isEnabled());
		waitFor(() -> shows(bike.findViewById(R.id.iv_moto), "box/bg_main@2x.png"));
		// Views point0 to point8 are looked up by name; exactly the first three must be visible
		// and the rest gone.
		for (int i = 0; i < 9; i++)
			assertEquals("point" + i, i < 3 ? View.VISIBLE : View.GONE, bike.findViewById(bike.getResources().getIdentifier("point" + i, "id", bike.getPackageName())).getVisibility());
		// Expected left padding is 400 scaled by screen density and halved, truncated by the cast:
		// density 1.0 gives 200 px, density 1.5 gives 300 px.
		assertEquals((int) (400 * bike.getResources().getDisplayMetrics().density / 2), bike.findViewById(R.id.point1).getPaddingLeft());
		// Hotspot button 1 opens image point_2, so view ids count from zero while image names
		// count from one.
		Activity detail = clickAndFollow(bike, bike.findViewById(R.id.bn_point1));
		assertEquals(MotoDetailActivity.class, detail.getClass());
		waitFor(() -> shows(detail.findViewById(R.id.img), "box/point_2@2x.png"));
	}

	@Test
	public void refreshAsksToUpdateAndDownloads() throws Exception {
		openList();
		Menu1MotoActivity bike = open(0);
		View refresh = bike.findViewById(R.id.bn_refresh);
		refresh.performClick();
		// Refresh must first ask for confirmation; the download only starts after the positive
		// button.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("คุณต้องการอัพเดทข้อมูลใช่หรือไม่่?", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> bike.findViewById(R.id.point0).getVisibility() == View.VISIBLE);
		assertTrue(new File(DIR + "box/data.json").isFile());
		assertEquals(View.GONE, refresh.getVisibility());
	}

	@Test
	public void aChangedResourceVersionAsksToUpdate() throws Exception {
		Menu1MotoActivity bike = downloaded();
		// Right after the download the latest alert dialog is its progress dialog; reopening with
		// the stored version unchanged must not show a new one.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		open(0);
		assertEquals(progress, ShadowAlertDialog.getLatestAlertDialog());
		// Key "101" is the bike's id; storing a different version there makes the next open ask to
		// update, and confirming writes back the version the server reports.
		ZSharePref.putString(bike, "101", "2023-01-01 00:00:00");
		open(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(progress, ask);
		assertTrue(ask.isShowing());
		assertEquals("คุณต้องการอัพเดทข้อมูลใช่หรือไม่่?", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2024-03-01 10:00:00".equals(ZSharePref.getString(bike, "101")));
	}

	@Test
	public void arrowsAndDragStepThroughTheEightFramesAndWrap() throws Exception {
		Menu1MotoActivity bike = downloaded();
		Activity view = clickAndFollow(bike, bike.findViewById(R.id.bn_menu0));
		View frame = view.findViewById(R.id.iv_moto);
		assertTrue(shows(frame, "360/360_1@2x.png"));
		for (int i = 1; i <= 8; i++) {
			view.findViewById(R.id.bn_moveleft).performClick();
			// i % 8 + 1 gives frames 2 to 8 for i = 1..7 and 1 for i = 8, so eight left clicks
			// wrap back to the first frame.
			assertTrue("step " + i, shows(frame, "360/360_" + (i % 8 + 1) + "@2x.png"));
		}
		// Right from frame 1 wraps the other way to frame 8.
		view.findViewById(R.id.bn_moveright).performClick();
		assertTrue(shows(frame, "360/360_8@2x.png"));
		// A leftward drag steps like the left arrow (8 to 1) and a rightward drag like the right
		// arrow (1 to 8).
		drag(frame, 200, 100);
		assertTrue(shows(frame, "360/360_1@2x.png"));
		drag(frame, 100, 200);
		assertTrue(shows(frame, "360/360_8@2x.png"));
	}

	@Test
	public void selectingASwatchChangesTheBigImage() throws Exception {
		Menu1MotoActivity bike = downloaded();
		Activity colours = clickAndFollow(bike, bike.findViewById(R.id.bn_menu1));
		View big = colours.findViewById(R.id.iv_moto);
		assertTrue(shows(big, "color/color_1@2x.png"));
		Gallery flow = colours.findViewById(R.id.fancyCoverFlow);
		// Gallery position 2 shows swatch_3: positions count from zero, file names from one.
		assertTrue(shows(flow.getChildAt(2).findViewById(R.id.img), "color/swatch_3.png"));
		flow.setSelection(2);
		// Idling the main looper lets the selection listener run before the big image is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(shows(big, "color/color_3@2x.png"));
	}

	@Test
	public void specificationShowsItsImage() throws Exception {
		Menu1MotoActivity bike = downloaded();
		Activity spec = clickAndFollow(bike, bike.findViewById(R.id.bn_menu2));
		waitFor(() -> shows(spec.findViewById(R.id.img), "specification/bg_specification@2x.png"));
	}

	@Test
	public void manualAndMaintenanceOpenTheirLinksAndABikeWithoutThemHasThemDisabled() throws Exception {
		openList();
		Menu1MotoActivity bike = open(0);
		Activity manual = clickAndFollow(bike, bike.findViewById(R.id.bn_menu3));
		// Manual and maintenance load the same page of the bike and differ only in the anchor.
		assertEquals("http://dms.example/mobileapi/page/lumo125.html#manual", shadowOf((WebView) manual.findViewById(R.id.wv_howto)).getLastLoadedUrl());
		Activity care = clickAndFollow(bike, bike.findViewById(R.id.bn_menu4));
		assertEquals("http://dms.example/mobileapi/page/lumo125.html#maintenance", shadowOf((WebView) care.findViewById(R.id.wv_howto)).getLastLoadedUrl());
		// The third bike of the list, still the stored one, has neither link, so both buttons must
		// be disabled.
		Menu1MotoActivity without = open(2);
		assertFalse(without.findViewById(R.id.bn_menu3).isEnabled());
		assertFalse(without.findViewById(R.id.bn_menu4).isEnabled());
	}

	@Test
	public void aFailedDownloadClosesItsProgressAndLeavesTheDownloadButton() throws Exception {
		// Built by hand for a bike whose archive download fails, so no list is needed.
		Intent intent = new Intent().putExtra("id", "199").putExtra("moto_name", "Nova 110").putExtra("resource_name", "nova110")
				.putExtra("resource_download", "http://dms.example/mobileapi/resource/nova110.zip");
		Menu1MotoActivity bike = start(Menu1MotoActivity.class, intent);
		View download = bike.findViewById(R.id.bt_download);
		download.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog must close on failure, and the download button must stay visible to
		// allow another try.
		waitFor(() -> !progress.isShowing());
		assertEquals(View.VISIBLE, download.getVisibility());
	}

	@Test
	public void aBikeWithoutItsDataFilesOpensWithoutHotspotsOrColours() throws Exception {
		downloaded();
		// Removing both data files after a download checks that the screens still open and simply
		// show no hotspots and no colour image.
		new File(DIR + "box/data.json").delete();
		new File(DIR + "color/data.json").delete();
		Menu1MotoActivity bike = open(0);
		assertEquals(View.GONE, bike.findViewById(R.id.point0).getVisibility());
		Activity colours = clickAndFollow(bike, bike.findViewById(R.id.bn_menu1));
		assertNull(bitmap(colours.findViewById(R.id.iv_moto)));
	}
}
