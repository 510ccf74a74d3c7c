/*
 * Sets the specification layout as its content, with no data, listeners or image loading.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.os.Bundle;

public class Menu1SpecActivity_backup extends Activity {

	private int index = 0;
	private boolean isAuto = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_menu1spec);

	}

}
