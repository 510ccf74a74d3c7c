package com.dalratix.myyamaha;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccessoryTest extends FlowBase {

	@Test
	public void accessoriesIconShowsABikesPartsTheOtherTabsAndAPart() throws Exception {
		Activity list = home(R.id.bn_menuicon7);
		GridView bikes = list.findViewById(R.id.gridview);
		waitFor(() -> bikes.getAdapter() != null && bikes.getAdapter().getCount() == 3);
		Activity a = tapRow(list, bikes, 0);
		assertTrue(a instanceof Menu7Activity);
		GridView gv = a.findViewById(R.id.gv_access);
		waitFor(() -> gv.getCount() == 2);
		assertEquals("กระจกบังลม Lumo\n1,200 บาท\n", row(gv, 0));
		assertEquals("กล่องท้าย 30 ลิตร\n2,500 บาท\n", row(gv, 1));
		a.findViewById(R.id.bn_acc1).performClick();
		waitFor(() -> a.findViewById(R.id.bn_acc1).isSelected());
		assertFalse(a.findViewById(R.id.bn_acc0).isSelected());
		assertEquals(2, gv.getCount());
		assertEquals("น้ำมันเครื่อง 10W-40\n180 บาท\n", row(gv, 0));
		a.findViewById(R.id.bn_acc2).performClick();
		waitFor(() -> a.findViewById(R.id.bn_acc2).isSelected());
		assertFalse(a.findViewById(R.id.bn_acc1).isSelected());
		assertEquals(1, gv.getCount());
		gv.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof AccessoryDialog && d.isShowing());
		assertEquals("ผ้าคลุมรถ\nรหัสสินค้า: YT-01\nราคา: 450 บาท\nกันแดดกันฝน\n", texts(d.findViewById(R.id.tv_name).getRootView()));
		waitFor(() -> shows(d.findViewById(R.id.iv_image)));
	}

	@Test
	public void bikeScreenOpensItsAccessories() throws Exception {
		Activity moto = bike(1);
		Activity a = clickAndFollow(moto, moto.findViewById(R.id.bn_menu5));
		GridView gv = a.findViewById(R.id.gv_access);
		waitFor(() -> gv.getCount() == 2);
		assertEquals("Vento 155", ((TextView) a.findViewById(R.id.bn_back)).getText().toString());
		assertTrue(row(gv, 0).startsWith("กล่องท้าย 30 ลิตร"));
		assertTrue(row(gv, 1).startsWith("การ์ดแฮนด์ Vento"));
	}
}
