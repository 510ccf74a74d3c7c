/*
 * Shows one point on a map. The marker takes its position from the "lat" and "lng" extras, its
 * title from "name" and its snippet from the extra named by snippetKey. The camera centres on it
 * at zoom 15. The public constructor serves the dealer screen; subclasses pass their own title
 * resource and snippet key.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map of one dealer: a marker at the "lat"/"lng" extras titled "name" with the "url" extra as
 * snippet. Menu6MapActivity shows a place the same way with "address" as snippet.
 */
public class Menu5MapActivity extends Activity {
	private final int title;
	private final String snippetKey;

	public Menu5MapActivity() {
		this(R.string.dealerdetail, "url");
	}

	/**
	 * Package-private so that a subclass such as Menu6MapActivity can choose the navigation title
	 * and the snippet extra.
	 */
	Menu5MapActivity(int title, String snippetKey) {
		this.title = title;
		this.snippetKey = snippetKey;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_map);

		TextView tv_navibar = (TextView) findViewById(R.id.tv_navibar);
		tv_navibar.setText(title);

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

		Intent intent = getIntent();
		// A missing coordinate defaults to 0, so with no extras the marker sits at 0, 0.
		LatLng position = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
		GoogleMap map = ((MapView) findViewById(R.id.map)).getMap();
		map.addMarker(new MarkerOptions().position(position)
				.title(intent.getStringExtra("name"))
				.snippet(intent.getStringExtra(snippetKey)));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
	}
}
