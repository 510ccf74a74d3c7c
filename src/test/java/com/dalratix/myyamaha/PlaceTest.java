/*
 * Tests of the places section. They cover category lists with their headers sorted by distance,
 * and a search form whose spinners are filled from the server, with districts depending on the
 * province. They also cover paging with the next button and failed requests made with a blocking
 * proxy. Finally they check a place's detail with comments and map, commenting, sharing, and
 * closing the whole section from the map.
 */
package com.dalratix.myyamaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlaceTest extends AppTestBase {

	/**
	 * Expected list row: place name, "|", then the distance label and the km value.
	 */
	static String km(String name, String km) {
		return name + "|ระยะทาง " + km + " ก.ม.";
	}

	/**
	 * Reads every spinner entry; the cast assumes the adapter holds Strings.
	 */
	static List<String> items(Spinner sp) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < sp.getAdapter().getCount(); i++)
			l.add((String) sp.getAdapter().getItem(i));
		return l;
	}

	static Activity restaurants() throws Exception {
		Activity places = section(R.id.bn_menuicon6);
		return clickAndFollow(places, places.findViewById(R.id.bn_rest));
	}

	@Test
	public void searchFiltersFromTheServerDistrictsPerProvinceAndTheListOfTheChoices() throws Exception {
		Activity places = section(R.id.bn_menuicon6);
		Activity search = clickAndFollow(places, places.findViewById(R.id.bn_search));
		Spinner type = search.findViewById(R.id.sp_type), province = search.findViewById(R.id.sp_province), district = search.findViewById(R.id.sp_district);
		// More than one entry means server data arrived, since the first "all" entry is there
		// before it.
		waitFor(() -> province.getAdapter().getCount() > 1);
		assertEquals(Arrays.asList("เลือกประเภท ทั้งหมด", "ร้านอาหาร", "ปั้มน้ำมัน", "สถานที่ท่องเที่ยว", "โรงแรม", "สปา"), items(type));
		assertEquals(Arrays.asList("เลือกจังหวัด ทั้งหมด", "กรุงเทพมหานคร", "นนทบุรี"), items(province));
		// Index 2 is the second province; choosing it loads that province's districts.
		province.setSelection(2);
		waitFor(() -> district.getAdapter().getCount() > 1);
		assertEquals(Arrays.asList("เลือกอำเภอ/เขต ทั้งหมด", "เมืองนนทบุรี", "ปากเกร็ด"), items(district));
		type.setSelection(1);
		// Type 1 is the first real type and district 2 the second district, after each spinner's
		// "all" entry.
		district.setSelection(2);
		((EditText) search.findViewById(R.id.et_keyword)).setText("ไทย");
		Activity list = clickAndFollow(search, search.findViewById(R.id.bn_search));
		assertEquals(Arrays.asList(km("ขนมหวานเกาะเกร็ด", "17.8")), rows(list(list, R.id.lv_edt)));
		// The list screen receives the chosen names, not indexes, and the keyword as intent
		// extras.
		assertEquals("ร้านอาหาร|นนทบุรี|ปากเกร็ด|ไทย", String.join("|", list.getIntent().getStringExtra("type"), list.getIntent().getStringExtra("province"),
				list.getIntent().getStringExtra("district"), list.getIntent().getStringExtra("keyword")));
	}

	/** The network goes down once the screen shows (every connection meets a closed port): the list and the search form say so and stop loading. */
	@Test
	public void aFailedListOrFilterRequestSaysSoAndStopsLoading() throws Exception {
		Activity places = section(R.id.bn_menuicon6);
		// Kept so the finally block restores the default selector for later tests.
		ProxySelector online = ProxySelector.getDefault();
		try {
			for (int button : new int[] {R.id.bn_rest, R.id.bn_search}) {
				// A fresh latch per screen: select waits on it up to 10 seconds, so requests stall
				// until countDown runs after the screen is shown.
				CountDownLatch shown = new CountDownLatch(1);
				ProxySelector.setDefault(new ProxySelector() {
					public List<Proxy> select(URI uri) {
						try {
							shown.await(10, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
						}
						return Arrays.asList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
					}

					// Failures are left to the connection's own error, which the app must turn
					// into its toast.
					public void connectFailed(URI uri, SocketAddress sa, IOException e) {
					}
				});
				// Reset so a toast from the previous screen cannot satisfy this wait.
				ShadowToast.reset();
				Activity screen = clickAndFollow(places, places.findViewById(button));
				shown.countDown();
				waitFor(() -> "การสื่อสารขัดข้อง กรุณาลองใหม่อีกครั้งคะ".equals(ShadowToast.getTextOfLatestToast()));
				// After the failure the loading overlay must be hidden.
				assertFalse(screen.findViewById(R.id.layout_pg).isShown());
			}
		} finally {
			ProxySelector.setDefault(online);
		}
	}

	@Test
	public void eachCategoryListsItsPlacesNearestFirstUnderItsHeader() throws Exception {
		Activity places = section(R.id.bn_menuicon6);
		// buttons, headers and rows are parallel arrays indexed by category.
		int[] buttons = {R.id.bn_rest, R.id.bn_oil, R.id.bn_travel, R.id.bn_hotel, R.id.bn_spa};
		int[] headers = {R.drawable.header_restaurant, R.drawable.header_oil, R.drawable.header_travel, R.drawable.header_hotel, R.drawable.header_spa};
		String[][] rows = {{km("ครัวท่าเตียน", "0.8"), km("ก๋วยเตี๋ยวสามย่าน", "2.0"), km("ข้าวมันไก่บางรัก", "3.1")},
				{km("ปั้มพระราม 1", "2.4"), km("ปั้มแคราย", "11.3")}, {km("วัดโพธิ์", "0.8"), km("เกาะเกร็ด", "20.1")},
				{km("โรงแรมเจริญกรุง", "3.5"), km("นนท์ริเวอร์โฮเทล", "12.9")}, {km("สยามสปา", "2.6"), km("ปากเกร็ดเฮลท์สปา", "17.3")}};
		for (int i = 0; i < buttons.length; i++) {
			Activity list = clickAndFollow(places, places.findViewById(buttons[i]));
			assertTrue(list instanceof Menu6ListActivity);
			assertEquals(headers[i], imageRes(list, R.id.iv_header));
			assertEquals(Arrays.asList(rows[i]), rows(list(list, R.id.lv_edt)));
		}
	}

	@Test
	public void nextAppendsTheNextPageAndAnEmptyPageHidesIt() throws Exception {
		// The restaurant list's first page has 3 rows.
		Activity list = restaurants();
		ListView lv = list(list, R.id.lv_edt);
		list.findViewById(R.id.bn_next).performClick();
		// The next page appends 2 rows, giving 5, and the button stays shown because the page was
		// not empty.
		waitFor(() -> lv.getAdapter().getCount() == 5);
		assertEquals(Arrays.asList(km("ครัวท่าเตียน", "0.8"), km("ก๋วยเตี๋ยวสามย่าน", "2.0"), km("ข้าวมันไก่บางรัก", "3.1"), km("ปลาเผาท่าน้ำนนท์", "12.3"),
				km("ขนมหวานเกาะเกร็ด", "17.8")), rows(lv));
		assertTrue(list.findViewById(R.id.bn_next).isShown());
		list.findViewById(R.id.bn_next).performClick();
		// A third, empty page hides the button and adds no rows.
		waitFor(() -> !list.findViewById(R.id.bn_next).isShown());
		assertEquals(5, lv.getAdapter().getCount());
	}

	@Test
	public void detailShowsThePlaceAndItsCommentsAndItsMap() throws Exception {
		Activity list = restaurants();
		Activity detail = tap(list, list(list, R.id.lv_edt), 0);
		assertEquals("ครัวท่าเตียน", text(detail, R.id.tv_name));
		assertEquals("พระบรมมหาราชวัง พระนคร กรุงเทพมหานคร", text(detail, R.id.tv_address));
		assertEquals("อาหารไทยริมน้ำ", text(detail, R.id.tv_desc));
		assertEquals(R.drawable.header_restaurant, imageRes(detail, R.id.iv_header));
		ListView comments = list(detail, R.id.lv_comment);
		// Only the first two comments are checked.
		assertEquals(Arrays.asList("สมชาย|อร่อยมาก วิวสวย", "Jane|Parking is easy"), rows(comments).subList(0, 2));
		Activity map = clickAndFollow(detail, detail.findViewById(R.id.bn_map));
		assertTrue(map instanceof Menu6MapActivity);
		assertTrue(text(map, R.id.map).startsWith("ครัวท่าเตียน\nพระบรมมหาราชวัง พระนคร กรุงเทพมหานคร\n13.755, 100.495\n"));
	}

	/**
	 * Opens the comment dialog, types into its view (an EditText), confirms, and returns the
	 * dialog.
	 */
	static AlertDialog comment(Activity detail, String text) {
		detail.findViewById(R.id.bn_comment).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void aCommentIsStoredAndListedAnEmptyOneIsNotPosted() throws Exception {
		Activity list = restaurants();
		Activity detail = tap(list, list(list, R.id.lv_edt), 1);
		// Row 1's place has no description, so that field is hidden.
		assertFalse(detail.findViewById(R.id.tv_desc).isShown());
		ListView comments = detail.findViewById(R.id.lv_comment);
		comment(detail, "");
		// After settling, an empty comment must have shown no toast and added no row.
		settle();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, comments.getAdapter().getCount());
		comment(detail, "น้ำซุปเข้มข้น");
		waitFor(() -> comments.getAdapter().getCount() == 1);
		// The new comment is listed under the user's name.
		assertEquals(Arrays.asList("Stand-in User|น้ำซุปเข้มข้น"), rows(comments));
		assertEquals("ส่งความคิดเห็นเรียบร้อยค่ะ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareStoresThePlaceOnTheFeedAndACommentAfterItIsStillPosted() throws Exception {
		Activity list = restaurants();
		Activity detail = tap(list, list(list, R.id.lv_edt), 2);
		String feed = share(detail);
		assertEquals("แชร์ไปยังเฟชบุ๊คเรียบร้อยค่ะ", ShadowToast.getTextOfLatestToast());
		assertTrue(feed, feed.startsWith("name: ข้าวมันไก่บางรัก|"));
		assertTrue(feed, feed.contains("|description: สุริยวงศ์ บางรัก กรุงเทพมหานคร เปิดถึงเที่ยงคืน|"));
		assertTrue(feed, feed.contains("|picture: http://api.poi-service.example/app/img/p2.png|"));
		// A comment made after sharing must still be posted and listed.
		comment(detail, "เปิดดึก");
		ListView comments = detail.findViewById(R.id.lv_comment);
		waitFor(() -> rows(comments).contains("Stand-in User|เปิดดึก"));
	}

	@Test
	public void homeFromTheMapClosesTheWholeSection() throws Exception {
		Activity places = section(R.id.bn_menuicon6);
		Activity search = clickAndFollow(places, places.findViewById(R.id.bn_search));
		Activity list = clickAndFollow(search, search.findViewById(R.id.bn_search));
		Activity detail = tap(list, list(list, R.id.lv_edt), 0);
		// home gets every screen opened in the section, ending with the map, which shows the whole
		// chain closes.
		home(places, search, list, detail, clickAndFollow(detail, detail.findViewById(R.id.bn_map)));
	}
}
