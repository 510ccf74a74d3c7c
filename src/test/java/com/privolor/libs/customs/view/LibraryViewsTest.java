/*
 * Checks BannerView and ZImageView with images served from a test host: the banner cycles images
 * and their links on a timer until stopped, each ZImageView setter sizes the view and its first
 * child image differently, and missing images leave the views empty without errors. shownWidth
 * reads the bitmap width of a view's first child. From the asserts, the served images are 160 px
 * and 50 px wide, and the first one is 120 px tall.
 */
package com.privolor.libs.customs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.dalratix.myyamaha.AppTestBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class LibraryViewsTest extends AppTestBase {

	static final String IMG = "https://dms.example/mobileapi/img/";

	static int shownWidth(ViewGroup v) {
		Bitmap b = bitmap(v.getChildAt(0));
		// Zero stands for no image, so widths can be multiplied to test that all views loaded.
		return b == null ? 0 : b.getWidth();
	}

	@Test
	public void bannerShowsFirstImageAtScreenWidthThenCyclesWithItsLinksUntilStopped() throws Exception {
		Activity activity = start(Activity.class, new Intent());
		final BannerView banner = new BannerView(activity);
		for (String name : new String[] {"timeOffset", "timePeriod"}) {
			Field f = BannerView.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(banner, 1000); // 6 s in the app; shortened to keep the test fast
		}
		// The link is static and shared, so clearing it keeps a value left by an earlier test from
		// satisfying the first wait.
		BannerView.setLink(null);
		banner.setImageUrl(new ArrayList<>(Arrays.asList(IMG + "b1.png", IMG + "picture.png")),
				new ArrayList<>(Arrays.asList("link-b1", "link-picture")), new AQuery(activity));
		waitFor(() -> "link-b1".equals(BannerView.getLink()));
		assertEquals(160, shownWidth(banner));
		// A 160 x 120 image stretched to a 320 px width gives a height of 320 * 120 / 160 = 240.
		assertEquals(320 * 120 / 160, banner.getLayoutParams().height);
		waitFor(() -> "link-picture".equals(BannerView.getLink()));
		// The second image is 50 px wide; the next wait shows the cycle wrapping back to the
		// first.
		assertEquals(50, shownWidth(banner));
		waitFor(() -> "link-b1".equals(BannerView.getLink()));
		assertEquals(160, shownWidth(banner));
		banner.stopTimeTask();
		// Sleeping 2.5 s covers more than two periods of 1000 ms; idling then runs anything
		// queued, and the link must not have moved.
		Thread.sleep(2500);
		ShadowLooper.idleMainLooper();
		assertEquals("link-b1", BannerView.getLink());
	}

	@Test
	public void zImageViewSettersLoadTheImageAndSizeTheViewAsDocumented() throws Exception {
		Activity activity = start(Activity.class, new Intent());
		final ZImageView full = new ZImageView(activity), square = new ZImageView(activity), grid = new ZImageView(activity),
				unfit = new ZImageView(activity);
		full.setImageUrl(IMG + "b1.png");
		square.setImageUrlFixSize(IMG + "b1.png", 2);
		grid.setImageUrlOnGridView(IMG + "b1.png", true);
		unfit.setImageUrlUnfit(IMG + "b1.png");
		// The product is positive only when all four views have an image, because any zero width
		// makes it zero.
		waitFor(() -> shownWidth(full) * shownWidth(square) * shownWidth(grid) * shownWidth(unfit) > 0);
		assertSize(full, LayoutParams.MATCH_PARENT, 240, LayoutParams.MATCH_PARENT, 240);
		// A fix-size factor of 2 gives a 160 px square view, half the 320 width above, with the
		// image inside kept at its 160 x 120 ratio.
		assertSize(square, 160, 160, 160, 120);
		assertSize(grid, LayoutParams.MATCH_PARENT, 120, LayoutParams.MATCH_PARENT, 120);
		// The unfit variant leaves its own layout params unset, while its image fills it and is
		// centre-cropped.
		assertNull(unfit.getLayoutParams());
		assertSize(unfit.getChildAt(0), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		assertSame(ImageView.ScaleType.CENTER_CROP, ((ImageView) unfit.getChildAt(0)).getScaleType());
	}

	/** Missing images (404) give the callbacks a null bitmap: the views stay empty and nothing is thrown. */
	@Test
	public void failedImagesLeaveTheViewsEmpty() throws Exception {
		Activity activity = start(Activity.class, new Intent());
		AQUtility.setExceptionHandler((t, e) -> {
			throw new AssertionError(e); // where AQuery passes an exception from a callback
		});
		try {
			BannerView banner = new BannerView(activity);
			ZImageView full = new ZImageView(activity), square = new ZImageView(activity), ok = new ZImageView(activity);
			banner.setImageUrl(new ArrayList<>(Arrays.asList(IMG + "none.png")), new ArrayList<>(Arrays.asList("link-none")), new AQuery(activity));
			full.setImageUrl(IMG + "none.png");
			square.setImageUrlFixSize(IMG + "gone.png", 2);
			ok.setImageUrl(IMG + "b1.png");
			// Waiting for the good image gives the failing requests sent before it time to
			// complete.
			waitFor(() -> shownWidth(ok) > 0);
			settle();
			// All three failed views must show width 0, meaning none received a bitmap.
			assertEquals("0 0 0", shownWidth(banner) + " " + shownWidth(full) + " " + shownWidth(square));
		} finally {
			// Resetting in finally keeps the throwing handler from leaking into later tests.
			AQUtility.setExceptionHandler(null);
		}
	}

	static void assertSize(ZImageView v, int w, int h, int imageW, int imageH) {
		assertSize(v, w, h);
		assertSize(v.getChildAt(0), imageW, imageH);
	}

	static void assertSize(android.view.View v, int w, int h) {
		// Comparing "W x H" strings puts both numbers into the failure message at once.
		assertEquals(w + "x" + h, v.getLayoutParams().width + "x" + v.getLayoutParams().height);
	}
}
