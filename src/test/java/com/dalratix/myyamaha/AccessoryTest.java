/*
 * Tests the accessory screens through their views. The home accessory icon leads, through the
 * first bike, to a grid of parts with three tabs. A bike screen's accessory button leads to that
 * bike's own parts. Rows are read as their adapter builds them, with the texts joined by "|".
 */
package com.dalratix.myyamaha;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccessoryTest extends AppTestBase {

	@Test
	public void accessoriesIconShowsABikesPartsTheOtherTabsAndAPart() throws Exception {
		Activity a = bike(R.id.bn_menuicon7, 0);
		assertTrue(a instanceof Menu7Activity);
		GridView gv = a.findViewById(R.id.gv_access);
		waitFor(() -> gv.getCount() == 2);
		assertEquals("กระจกบังลม Lumo|1,200 บาท", text(row(gv, 0)));
		assertEquals("กล่องท้าย 30 ลิตร|2,500 บาท", text(row(gv, 1)));
		// Selecting a tab deselects the previous one and refills the grid with that tab's parts.
		a.findViewById(R.id.bn_acc1).performClick();
		waitFor(() -> a.findViewById(R.id.bn_acc1).isSelected());
		assertFalse(a.findViewById(R.id.bn_acc0).isSelected());
		assertEquals(2, gv.getCount());
		assertEquals("น้ำมันเครื่อง 10W-40|180 บาท", text(row(gv, 0)));
		a.findViewById(R.id.bn_acc2).performClick();
		waitFor(() -> a.findViewById(R.id.bn_acc2).isSelected());
		assertFalse(a.findViewById(R.id.bn_acc1).isSelected());
		assertEquals(1, gv.getCount());
		// Tapping a part opens an AccessoryDialog with its name, code, price and description, and
		// its image loads afterwards.
		gv.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof AccessoryDialog && d.isShowing());
		assertEquals("ผ้าคลุมรถ|รหัสสินค้า: YT-01|ราคา: 450 บาท|กันแดดกันฝน", text(d.findViewById(R.id.tv_name).getRootView()));
		waitFor(() -> bitmap(d.findViewById(R.id.iv_image)) != null);
	}

	@Test
	public void bikeScreenOpensItsAccessories() throws Exception {
		Activity moto = bike(R.id.bn_menuicon1, 1);
		Activity a = clickAndFollow(moto, moto.findViewById(R.id.bn_menu5));
		GridView gv = a.findViewById(R.id.gv_access);
		waitFor(() -> gv.getCount() == 2);
		// The back button carries the bike's name, and only that bike's two parts are listed.
		assertEquals("Vento 155", text(a, R.id.bn_back));
		assertTrue(text(row(gv, 0)).startsWith("กล่องท้าย 30 ลิตร"));
		assertTrue(text(row(gv, 1)).startsWith("การ์ดแฮนด์ Vento"));
	}
}
