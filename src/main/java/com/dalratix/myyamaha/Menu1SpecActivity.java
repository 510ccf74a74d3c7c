/*
 * Shows one product specification image full-screen. The intent extras supply the image location
 * and the name shown on the back button, and the view is logged as an analytics event. The image
 * is loaded through an image loader that is configured in onCreate, with a placeholder for
 * loading, empty or failed loads. Back just closes the screen, while home closes it with RESULT_OK
 * for the caller to act on.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalratix.myyamaha.manager.GAmanager;

import utils.ENUM;

public class Menu1SpecActivity extends Activity {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private int index = 0;

	private boolean isAuto = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_menu1spec);

		imageLoader = ImageLoader.getInstance();

		// One placeholder drawable covers the stub, empty-URI and failure cases, and images are
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_onload)
				.showImageForEmptyUri(R.drawable.bg_onload)
				.showImageOnFail(R.drawable.bg_onload).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options).build();
		// The loader singleton is initialized on each onCreate, before displayImage at the end of
		// this method, which needs a configured loader.
		ImageLoader.getInstance().init(config);

		Intent intent = getIntent();
		String spec = intent.getStringExtra("spec");
		String moto_name = intent.getStringExtra("moto_name");
		
		GAmanager.getInstance().sendEvent(ENUM.Product_Specification.GET(), moto_name);
		
		((TextView) findViewById(R.id.tv_navibar))
				.setText(R.string.motoicon_3);
		Button bn_back = ((Button) findViewById(R.id.bn_back));
		bn_back.setText(moto_name);
		bn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button bn_home = ((Button) findViewById(R.id.bn_home));
		bn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// RESULT_OK is what tells home apart from back, which finishes with the default
				// result.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		ImageView img = (ImageView) findViewById(R.id.img);
		imageLoader.displayImage(spec, img, options);

	}
}
