/*
 * Shows the single image named by the "resid" extra, with back and home buttons. Home sets
 * RESULT_OK before finishing so the screen that started this one can react.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows one hotspot image of a bike. Expects the extra "resid" (image URI).
 */
public class MotoDetailActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_motodetail);

		// The loading placeholder is shown while the image loads, for an empty URI and on failure.
		// Images are cached in memory and on disk and oriented by their EXIF data.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_onload)
				.showImageForEmptyUri(R.drawable.bg_onload)
				.showImageOnFail(R.drawable.bg_onload).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options).build();
		// Configures the shared loader, with these options as its defaults, before the
		// displayImage call below uses it.
		ImageLoader.getInstance().init(config);

		Button bn_back = (Button) findViewById(R.id.bn_back);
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

		ImageView img = (ImageView) findViewById(R.id.img);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("resid"), img, options);
	}
}
