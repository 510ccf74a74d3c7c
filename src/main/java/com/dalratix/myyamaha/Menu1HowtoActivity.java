/*
 * Shows the web page given by the "url" extra in a WebView with JavaScript, zoom controls and a
 * wide viewport in overview mode. The "type" extra picks the title: 0 uses a string resource and
 * any other value uses fixed text. Back only finishes, while home sets RESULT_OK so the opener
 * finishes too.
 */
package com.dalratix.myyamaha;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class Menu1HowtoActivity extends Activity {

	private int index = 0;
	private boolean isAuto = true;

	private String url, moto_name;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_menu1howto);

		Intent intent = getIntent();

		// A missing extra falls back to 0.
		int type = intent.getIntExtra("type", 0);
		url = intent.getStringExtra("url");
		moto_name = intent.getStringExtra("moto_name");

		TextView tv_navibar = (TextView) findViewById(R.id.tv_navibar);
		if (type == 0) {
			tv_navibar.setText(R.string.motoicon_4);
		} else {
			tv_navibar.setText("\u0e01\u0e32\u0e23\u0e1a\u0e33\u0e23\u0e38\u0e07\u0e23\u0e31\u0e01\u0e29\u0e32");
		}

		Button bn_back = (Button) findViewById(R.id.bn_back);
		bn_back.setText(moto_name);
		bn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		Button bn_home = (Button) findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		WebView wv_howto = (WebView) findViewById(R.id.wv_howto);
		WebSettings webSettings = wv_howto.getSettings();
		// JavaScript is enabled before loadUrl so the first page load runs its scripts.
		webSettings.setJavaScriptEnabled(true);
		wv_howto.loadUrl(url);

		wv_howto.getSettings().setBuiltInZoomControls(true);
		wv_howto.getSettings().setUseWideViewPort(true);
		wv_howto.getSettings().setLoadWithOverviewMode(true);
		// A plain WebChromeClient gives the page default handling for browser-UI events such as
		// dialogs and progress.
		wv_howto.setWebChromeClient(new WebChromeClient());
		// The layout background shows through.
		wv_howto.setBackgroundColor(Color.TRANSPARENT);
	}
}
