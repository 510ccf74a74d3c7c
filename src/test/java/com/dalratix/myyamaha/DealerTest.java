/*
 * Tests of the dealer section. They cover the nearby list sorted by distance, region buttons that
 * open a province list, and a dealer's detail with contact fields and web links. They also cover
 * its map marker, its activity, promotion and news lists, feed sharing, and leaving the section
 * from the map. Expected rows are written as cell texts joined by "|", the shape the km helper
 * builds.
 */
package com.dalratix.myyamaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DealerTest extends AppTestBase {

	/**
	 * Expected list row: dealer name, "|", then the distance followed by the fixed distance
	 * phrase.
	 */
	static String km(String name, String km) {
		return name + "|" + km + " ก.ม. จากจุดที่ท่านอยู่";
	}

	/** The nearest dealer's detail, opened once its image is on the list. */
	static Activity detail(Activity dealers) throws Exception {
		ListView lv = list(dealers, R.id.lv_segment);
		// Waits until the first row's leading ImageView has a drawable, so the tap happens after
		// the image has loaded and the detail can show it.
		waitFor(() -> ((ImageView) ((ViewGroup) row(lv, 0)).getChildAt(0)).getDrawable() != null);
		return tap(dealers, lv, 0);
	}

	@Test
	public void nearbyDealersNearestFirstWithDistance() throws Exception {
		Activity dealers = section(R.id.bn_menuicon5);
		// The rows are in ascending distance: 1.2, 4.3, 8.5, 9.5.
		assertEquals(Arrays.asList(km("สยามมอเตอร์", "1.2"), km("สาทรไบค์", "4.3"), km("ลาดพร้าวยนต์", "8.5"), km("นนท์มอเตอร์", "9.5")),
				rows(list(dealers, R.id.lv_segment)));
	}

	@Test
	public void regionsListProvincesAndAProvinceItsDealersNearestFirst() throws Exception {
		Activity dealers = section(R.id.bn_menuicon5);
		list(dealers, R.id.lv_segment);
		ListView cities = dealers.findViewById(R.id.lv_city);
		// Buttons run from segment5 down to segment1, each paired with the provinces array entry
		// at the same index.
		int[] buttons = {R.id.bn_segment5, R.id.bn_segment4, R.id.bn_segment3, R.id.bn_segment2, R.id.bn_segment1};
		String[][] provinces = {{"ขอนแก่น"}, {"ภูเก็ต"}, {"เชียงใหม่"}, {"นนทบุรี", "ปทุมธานี"}, {"กรุงเทพมหานคร"}};
		for (int i = 0; i < buttons.length; i++) {
			dealers.findViewById(buttons[i]).performClick();
			List<String> expected = Arrays.asList(provinces[i]);
			// The city list fills asynchronously, so each step waits until the list is visible and
			// its rows equal that button's provinces; expected is a fresh local captured per
			// iteration.
			waitFor(() -> cities.isShown() && rows(cities).equals(expected));
		}
		// Taps the first province of the last list shown, the single one under segment1, which
		// must hide the city list and reload the dealer list.
		cities.performItemClick(row(cities, 0), 0, 0);
		ListView lv = list(dealers, R.id.lv_segment);
		assertFalse(cities.isShown());
		// The province's list differs from the nearby list in its fourth row, so the filter is
		// applied and the result is still sorted nearest first.
		assertEquals(Arrays.asList(km("สยามมอเตอร์", "1.2"), km("สาทรไบค์", "4.3"), km("ลาดพร้าวยนต์", "8.5"), km("บางนาสปีด", "14.2")), rows(lv));
	}

	@Test
	public void detailShowsTheDealerAndOpensItsSites() throws Exception {
		Activity detail = detail(section(R.id.bn_menuicon5));
		assertEquals("สยามมอเตอร์", text(detail, R.id.tv_name));
		assertEquals("ที่อยู่: 12 ถ.สีลม บางรัก กรุงเทพฯ", text(detail, R.id.tv_address));
		assertEquals("โทรศัพท์: 02-111-1111", text(detail, R.id.tv_phone));
		assertEquals("โทรสาร: 02-111-1112", text(detail, R.id.tv_fax));
		assertEquals("อีเมล์: sales@siam-motor.example", text(detail, R.id.tv_email));
		assertNotNull(((ImageView) detail.findViewById(R.id.iv_image)).getDrawable());
		int[] links = {R.id.tv_website, R.id.tv_fanpage, R.id.bn_fanpage};
		// The fan page label and the fan page button lead to the same address.
		String[] urls = {"http://www.siam-motor.example", "http://www.facebook.com/siammotor", "http://www.facebook.com/siammotor"};
		for (int i = 0; i < links.length; i++) {
			detail.findViewById(links[i]).performClick();
			// getNextStartedActivity consumes the started intent, so each click must start exactly
			// one ACTION_VIEW and the next iteration sees only its own.
			Intent web = shadowOf(detail).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals(urls[i], web.getDataString());
		}
		// The link labels show the address without its scheme, while the intents carry the full
		// address.
		assertEquals("www.siam-motor.example", text(detail, R.id.tv_website));
		assertEquals("www.facebook.com/siammotor", text(detail, R.id.tv_fanpage));
	}

	@Test
	public void mapShowsAMarkerOnTheDealer() throws Exception {
		Activity detail = detail(section(R.id.bn_menuicon5));
		Activity map = clickAndFollow(detail, detail.findViewById(R.id.bn_map));
		assertTrue(map instanceof Menu5MapActivity);
		// The map's text must begin with the dealer's name, its website and its coordinates, each
		// on its own line.
		assertTrue(text(map, R.id.map).startsWith("สยามมอเตอร์\nwww.siam-motor.example\n13.758, 100.508\n"));
	}

	@Test
	public void activitiesPromotionsAndNewsListThatKindOfTheDealer() throws Exception {
		Activity detail = detail(section(R.id.bn_menuicon5));
		int[] buttons = {R.id.bn_activity, R.id.bn_promotion, R.id.bn_news};
		String[] titles = {"Activities", "Promotions", "News"};
		// Expected rows per button index, as name|description|date.
		String[][] items = {{"ขี่ทำบุญ|ทริปไหว้พระ 9 วัด|18/05/2024", "ตรวจเช็คฟรี|ทุกวันเสาร์|25/05/2024"}, {"ดาวน์ 999|Lumo 125|31/05/2024"},
				{"เปิดสาขาใหม่|สีลมซอย 5|01/05/2024"}};
		for (int i = 0; i < buttons.length; i++) {
			Activity news = clickAndFollow(detail, detail.findViewById(buttons[i]));
			assertTrue(news instanceof Menu5NewsActivity);
			assertEquals(titles[i], text(news, R.id.tv_navibar));
			assertEquals(Arrays.asList(items[i]), rows(list(news, R.id.lv_dealernews)));
		}
	}

	@Test
	public void aNewsItemWithoutANameListsItsDescriptionAndDate() throws Exception {
		Activity dealers = section(R.id.bn_menuicon5);
		// Opens the second-nearest dealer (row 1) without waiting for images; its only news item
		// has no name, so its row holds just the description and date.
		Activity detail = tap(dealers, list(dealers, R.id.lv_segment), 1);
		Activity news = clickAndFollow(detail, detail.findViewById(R.id.bn_news));
		assertEquals(Arrays.asList("ปิดร้านวันสงกรานต์|13/04/2024"), rows(list(news, R.id.lv_dealernews)));
	}

	@Test
	public void shareStoresTheDealerOnTheFeed() throws Exception {
		Activity detail = detail(section(R.id.bn_menuicon5));
		// share returns the feed dialog's fields joined by "|", ending with its two button labels.
		assertEquals("name: สยามมอเตอร์|caption: www.siam-motor.example|description: 12 ถ.สีลม บางรัก กรุงเทพฯ โทรศัพท์: 02-111-1111"
				+ "|link: www.siam-motor.example|picture: http://dealerapi.example/api-map/img/d1.png|Share|Cancel", share(detail));
		assertEquals("แชร์ไปยังเฟชบุ๊คเรียบร้อยค่ะ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeFromTheMapClosesTheSectionAndBackOnlyTheMap() throws Exception {
		Activity dealers = section(R.id.bn_menuicon5);
		Activity detail = detail(dealers);
		Activity map = clickAndFollow(detail, detail.findViewById(R.id.bn_map));
		map.findViewById(R.id.bn_back).performClick();
		// The map's result from its back button is handed back to the detail, which must stay
		// open.
		shadowOf(detail).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), null);
		assertFalse(detail.isFinishing());
		// A second map opened from the same detail is then used to check the home path against
		// dealers and detail.
		home(dealers, detail, clickAndFollow(detail, detail.findViewById(R.id.bn_map)));
	}
}
