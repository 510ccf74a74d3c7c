/*
 * Tests of the news section and its neighbours. The news screen has a strip of category images
 * that rotates on horizontal swipes and reloads the list. A news item opens its page in a WebView
 * and can be shared. The fan page list opens links, and the blog has three sort buttons whose
 * orders are checked by their first and last rows.
 */
package com.dalratix.myyamaha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTestBase {

	/**
	 * Sends a swipe: down at x=from and up at x=to 9 ms later, both at y=5; 10→300 moves right and
	 * 300→10 moves left.
	 */
	static void swipe(View v, float from, float to) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, to, 5, 0));
	}

	@Test
	public void newsListsCategoriesAndSwipesBetweenThem() throws Exception {
		Activity a = section(R.id.bn_menuicon2);
		ListView lv = a.findViewById(R.id.lv_news);
		// The progress layout being gone marks the end of the first load.
		waitFor(() -> a.findViewById(R.id.layout_pg).getVisibility() == View.GONE);
		assertEquals(2, lv.getCount());
		assertEquals("ดาวน์ 0% ทุกรุ่น|ถึงสิ้นเดือนนี้", text(row(lv, 0)));
		assertEquals(R.drawable.bn_news_1, imageRes(a, R.id.iv_news1));
		waitFor(() -> bitmap(((ViewGroup) row(lv, 0)).getChildAt(0)) != null);
		// Only the first row's image is loaded; the second row's stays without a bitmap.
		assertNull(bitmap(((ViewGroup) row(lv, 1)).getChildAt(0)));

		// A right swipe rotates the strip one step: the last category's image (bn_news_5) wraps to
		// the first slot and bn_news_1 moves to the second.
		swipe(a.findViewById(R.id.iv_news3), 10, 300);
		waitFor(() -> imageRes(a, R.id.iv_news1) == R.drawable.bn_news_5);
		assertTrue(text(row(lv, 0)).startsWith("เปลี่ยนน้ำมันเครื่องเมื่อไร"));
		assertEquals(R.drawable.bn_news_1, imageRes(a, R.id.iv_news2));
		// Two left swipes go back to bn_news_1 and then to bn_news_2, with bn_news_1 wrapping to
		// the last slot.
		swipe(a.findViewById(R.id.iv_news1), 300, 10);
		waitFor(() -> imageRes(a, R.id.iv_news1) == R.drawable.bn_news_1);
		swipe(a.findViewById(R.id.iv_news1), 300, 10);
		waitFor(() -> imageRes(a, R.id.iv_news1) == R.drawable.bn_news_2);
		assertTrue(text(row(lv, 0)).startsWith("ทริปเชียงใหม่"));
		assertEquals(R.drawable.bn_news_1, imageRes(a, R.id.iv_news5));
		// A 20 px move is too short to count; the sleep and idle give any pending change time to
		// run before checking that the image is unchanged.
		swipe(a.findViewById(R.id.iv_news1), 100, 80);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.bn_news_2, imageRes(a, R.id.iv_news1));
	}

	@Test
	public void newsItemOpensItsPageAndSharesIt() throws Exception {
		Activity a = section(R.id.bn_menuicon2);
		ListView lv = a.findViewById(R.id.lv_news);
		waitFor(() -> lv.getCount() == 2);
		Activity d = tap(a, lv, 0);
		assertTrue(d instanceof Menu2DetailActivity);
		// The page URL is the detail base URL followed by the item id, here 2001.
		assertEquals(Agent.YAMAHA_NEWS_DETAIL_URL + "2001", shadowOf(d.<WebView>findViewById(R.id.wv_news)).getLastLoadedUrl());
		// The caption is empty for a news item.
		assertEquals("name: ดาวน์ 0% ทุกรุ่น|caption: |description: ถึงสิ้นเดือนนี้|link: http://news.example/RSS/rssfeed.ashx/NewsDetail/?ID=2001"
				+ "|picture: http://news.example/RSS/img/n3.png|Share|Cancel", share(d));
		assertEquals("แชร์ไปยังเฟซบุ๊คเรียบร้อยค่ะ", ShadowToast.getTextOfLatestToast());
	}


	@Test
	public void fanPagesListAndOpenTheirLink() throws Exception {
		Activity a = section(R.id.bn_menuicon3);
		ListView lv = a.findViewById(R.id.lv_fanpage);
		waitFor(() -> lv.getCount() == 3);
		assertEquals("Dalratix Riders Club", text(row(lv, 1)));
		// Clicks position 1 with id 1 without passing a row view.
		lv.performItemClick(null, 1, 1);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.facebook.com/dalratix.riders", web.getDataString());
	}

	@Test
	public void blogShowsThreeOrdersAndOpensAPost() throws Exception {
		Activity a = section(R.id.bn_menuicon4);
		ListView lv = a.findViewById(R.id.lv_blog);
		waitFor(() -> lv.getCount() == 4);
		// A blog row holds the title, the update and view dates with their label, and the view and
		// comment counts with theirs.
		assertEquals("แต่งรถแบบง่าย|Updated / viewed:|15/02/2024|11/05/2024|Views / comments:|80|9", text(row(lv, 0)));
		assertTrue(text(row(lv, 1)).startsWith("ทริปแรกกับ Lumo 125"));
		assertTrue(text(row(lv, 3)).startsWith("ขี่ฝนอย่างปลอดภัย"));
		a.findViewById(R.id.bn_blog3).performClick();
		// Only the pressed sort button is selected.
		assertTrue(a.findViewById(R.id.bn_blog3).isSelected() && !a.findViewById(R.id.bn_blog1).isSelected());
		assertTrue(text(row(lv, 0)).startsWith("ทริปแรกกับ Lumo 125"));
		assertTrue(text(row(lv, 3)).startsWith("ขี่ฝนอย่างปลอดภัย"));
		a.findViewById(R.id.bn_blog2).performClick();
		assertTrue(text(row(lv, 0)).startsWith("รีวิว Vento 155"));
		assertTrue(text(row(lv, 3)).startsWith("แต่งรถแบบง่าย"));
		// In the second order, row 1 is the post whose URL has its space encoded as %20.
		Activity d = tap(a, lv, 1);
		assertTrue(d instanceof Menu4DetailActivity);
		assertEquals("http://www.blog.example/post/rain%20riding", shadowOf(d.<WebView>findViewById(R.id.wv_blog)).getLastLoadedUrl());
	}
}
