/*
 * Runs the download task directly on a bike screen started from a hand-built intent, without the
 * list. For an archive that exists it expects unpacking, removal of the zip and the screen
 * switching to its downloaded state; for one that fails it expects the screen to stay as it was.
 * The progress dialog is read as the latest shadow dialog, the one execute shows.
 */
package com.dalratix.myyamaha.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalratix.myyamaha.AppTestBase;
import com.dalratix.myyamaha.Menu1MotoActivity;
import com.dalratix.myyamaha.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyDownloadManagerTest extends AppTestBase {

	@Test
	public void downloadsAndUnpacksTheBikeZipThenShowsItsInfo() throws Exception {
		File dir = new File(MyDownloadManager.path, "lumo125");
		delete(dir); // path is fixed when the class loads, so an earlier test in this JVM may have filled it
		// The extras give the id, name, resource name, archive address, resource version and
		// accessory filter the screen reads; the resource name must match the folder deleted
		// above.
		Intent intent = new Intent().putExtra("id", "101").putExtra("moto_name", "Lumo 125").putExtra("resource_name", "lumo125")
				.putExtra("resource_download", "http://dms.example/mobileapi/resource/lumo125.zip").putExtra("updatedResource", "2024-03-01 10:00:00")
				.putExtra("accFilterName", "Lumo125");
		final Menu1MotoActivity moto = start(Menu1MotoActivity.class, intent);
		assertEquals(View.VISIBLE, moto.findViewById(R.id.bt_download).getVisibility());
		// execute takes the archive address, then the resource name, which becomes the folder
		// under path.
		new MyDownloadManager(moto).execute("http://dms.example/mobileapi/resource/lumo125.zip", "lumo125");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// point0 turning visible marks the end of the task, after which the progress dialog must
		// be closed.
		waitFor(() -> moto.findViewById(R.id.point0).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(dir, "box/data.json").isFile() && new File(dir, "360/360_8@2x.png").isFile());
		assertFalse(new File(MyDownloadManager.path, "lumo125.zip").exists());
		assertEquals(View.GONE, moto.findViewById(R.id.bt_download).getVisibility());
		// Only the first three hotspot views are laid out visible.
		assertEquals("VISIBLE VISIBLE VISIBLE GONE", visibility(moto, R.id.point0, R.id.point1, R.id.point2, R.id.point3));
		assertTrue(moto.findViewById(R.id.bn_menu0).isEnabled());
	}

	@Test
	public void aFailedDownloadLeavesTheBikeToDownload() throws Exception {
		// No address or version extras are given; the failing address goes straight to execute
		// below.
		Intent intent = new Intent().putExtra("id", "199").putExtra("moto_name", "Nova 110").putExtra("resource_name", "nova110");
		final Menu1MotoActivity moto = start(Menu1MotoActivity.class, intent);
		new MyDownloadManager(moto).execute("http://dms.example/mobileapi/resource/nova110.zip", "nova110");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, moto.findViewById(R.id.bt_download).getVisibility());
		// Nothing was unpacked, so the first sub screen button stays disabled.
		assertFalse(moto.findViewById(R.id.bn_menu0).isEnabled());
	}

	/**
	 * Writes one word per id, and any state other than VISIBLE, INVISIBLE included, is written as
	 * GONE; trim drops the trailing space, and no ids give an empty string.
	 */
	static String visibility(Menu1MotoActivity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(a.findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE " : "GONE ");
		return b.toString().trim();
	}
}
