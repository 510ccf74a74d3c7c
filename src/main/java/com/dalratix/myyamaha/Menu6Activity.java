/*
 * Runs the places category menu, which hands off to either a filtered list or a search screen.
 * Each of the five category buttons differs only in the type string it passes to
 * Menu6ListActivity. No state is kept between clicks: every click builds a new Intent. The only
 * result handling is the shared EXIT_REQUEST check at the end.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalratix.myyamaha.manager.GAmanager;

import utils.ENUM;

/**
 * Category menu for places. Every child screen is started with request code EXIT_REQUEST, so a
 * RESULT_OK coming back from anywhere deeper in the stack closes this screen too.
 */
public class Menu6Activity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu6);
		
		// Logs one analytics event each time the menu is created, passing the ENUM.POI value as
		// both arguments.
		GAmanager.getInstance().sendEvent(ENUM.POI.GET(), ENUM.POI.GET());
		
		TextView tv_navibar = (TextView)findViewById(R.id.tv_navibar);
		tv_navibar.setText(R.string.menuicon_6);
		Button bn_back = (Button)findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		// Home sets no result here, unlike the detail screen's home button, so it closes only this
		// screen. The caller receives RESULT_CANCELED from the platform default.
		Button bn_home = (Button)findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		Button bn_search = (Button)findViewById(R.id.bn_search);
		bn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Menu6Activity.this, Menu6SearchActivity.class);
				// Search shares request code EXIT_REQUEST so that a home press inside the search
				// flow also closes this menu.
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});
		
		// The type extra is one of the five category strings that Menu6DetailActivity compares
		// when it picks a header image. Province, district and keyword are always sent as empty
		// strings, never left out.
		Button bn_rest = (Button)findViewById(R.id.bn_rest);
		bn_rest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Menu6Activity.this, Menu6ListActivity.class);
				intent.putExtra("type", "ร้านอาหาร");
				intent.putExtra("province", "");
				intent.putExtra("district", "");
				intent.putExtra("keyword", "");
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});
		// Same pattern as the restaurant button. Only the type string differs.
		Button bn_oil = (Button)findViewById(R.id.bn_oil);
		bn_oil.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Menu6Activity.this, Menu6ListActivity.class);
				intent.putExtra("type", "ปั้มน้ำมัน");
				intent.putExtra("province", "");
				intent.putExtra("district", "");
				intent.putExtra("keyword", "");
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});
		Button bn_travel = (Button)findViewById(R.id.bn_travel);
		bn_travel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Menu6Activity.this, Menu6ListActivity.class);
				intent.putExtra("type", "สถานที่ท่องเที่ยว");
				intent.putExtra("province", "");
				intent.putExtra("district", "");
				intent.putExtra("keyword", "");
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});
		Button bn_hotel = (Button)findViewById(R.id.bn_hotel);
		bn_hotel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Menu6Activity.this, Menu6ListActivity.class);
				intent.putExtra("type", "โรงแรม");
				intent.putExtra("province", "");
				intent.putExtra("district", "");
				intent.putExtra("keyword", "");
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});
		// Last category button. Its type string is the fifth value the detail screen checks for a
		// dedicated header.
		Button bn_spa = (Button)findViewById(R.id.bn_spa);
		bn_spa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Menu6Activity.this, Menu6ListActivity.class);
				intent.putExtra("type", "สปา");
				intent.putExtra("province", "");
				intent.putExtra("district", "");
				intent.putExtra("keyword", "");
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});
	}

	/**
	 * Only EXIT_REQUEST with RESULT_OK closes the menu. A cancel, such as back pressed in a child,
	 * leaves the menu open. Any other request code matches no case and is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Agent.EXIT_REQUEST:
			if (resultCode == RESULT_OK) {finish();}
			break;
		}
	}
}
