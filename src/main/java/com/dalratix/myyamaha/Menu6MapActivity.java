package com.dalratix.myyamaha;

/**
 * Map of one place from Menu6DetailActivity: marker titled "name" with the "address" extra.
 */
public class Menu6MapActivity extends Menu5MapActivity {
	public Menu6MapActivity() {
		super(R.string.menuicon_6, "address");
	}
}
