package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import org.robolectric.shadows.ShadowDialog;

/** Helpers for walking the app from its home menu. */
abstract class FlowBase extends AppTestBase {

	static Activity home(int icon) {
		Activity main = start(MainMenuActivity.class, new Intent());
		return clickAndFollow(main, main.findViewById(icon));
	}

	/** The bike screen of the i-th bike of the product list (icon 1). */
	static Activity bike(int i) throws Exception {
		Activity list = home(R.id.bn_menuicon1);
		AdapterView<?> grid = list.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		return tapRow(list, grid, i);
	}

	/** Taps a row of a list or grid and starts the screen it opened. */
	static Activity tapRow(Activity from, AdapterView<?> list, int row) {
		list.performItemClick(null, row, row);
		return clickAndFollow(from, new View(from));
	}

	/** The texts a view shows, one line each. */
	static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Whether the image view shows a picture (a cleared one holds a drawable without a bitmap). */
	static boolean shows(View v) {
		return ((ImageView) v).getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() != null;
	}

	static String row(AdapterView<?> list, int row) {
		return texts(list.getAdapter().getView(row, null, list));
	}

	/** Waits for the feed dialog and gives its view. */
	static View feed() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static void clickText(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			clickText(((ViewGroup) v).getChildAt(i), text);
	}
}
