/*
 * Shows one article in a WebView. It reads the link from the "url" extra, encodes its last path
 * segment and loads it with JavaScript and zoom enabled, then hides the progress layout when the
 * page finishes loading. The back button just closes, while the home button returns RESULT_OK so
 * the list screen closes too.
 */
package com.dalratix.myyamaha;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalratix.myyamaha.manager.GAmanager;

import utils.ENUM;

//รายละเอียดบทความ
public class Menu4DetailActivity extends Activity {
	private RelativeLayout layout_pg;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu4detail);
		
		GAmanager.getInstance().sendEvent(ENUM.Blog_Web.GET(), ENUM.Blog_Web.GET());

		layout_pg = (RelativeLayout) findViewById(R.id.layout_pg);

		// กลับหน้าก่อนหน้า
		Button bn_back = (Button) findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
			}
		});

		// กลับหน้าแรก
		Button bn_home = (Button) findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// RESULT_OK makes Menu4Activity's onActivityResult finish that screen as well.
				setResult(RESULT_OK);
				finish();
			}
		});

		// รับ url
		String url = getIntent().getStringExtra("url");
		// Only the last path segment is encoded, keeping the slashes and any query intact. For
		// example, ".../post/A B" becomes ".../post/A%20B". A missing "url" extra throws here.
		String newUrl = url.substring(0, url.lastIndexOf('/') + 1) + Uri.encode(url.substring(url.lastIndexOf('/') + 1), "?&=");
		
		System.out.println(newUrl);

		// หน้าบทความ
		WebView wv_blog = (WebView) findViewById(R.id.wv_blog);

		// ตั้งค่า webview
		WebSettings webSettings = wv_blog.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wv_blog.loadUrl(newUrl);
		wv_blog.getSettings().setBuiltInZoomControls(true);
		// Wide viewport with overview mode fits the page's full width to the screen when it opens.
		wv_blog.getSettings().setUseWideViewPort(true);
		wv_blog.getSettings().setLoadWithOverviewMode(true);

		wv_blog.setWebChromeClient(new WebChromeClient());
		wv_blog.setBackgroundColor(Color.TRANSPARENT);

		wv_blog.setWebViewClient(new WebViewClient() {
			// กำหนดสถานะหลังโหลดหน้าเสร็จ
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs each time a page finishes, including links followed inside the view; the
				// layout is only hidden here and never shown again.
				layout_pg.setVisibility(View.GONE);
			}
		});
	}
}
