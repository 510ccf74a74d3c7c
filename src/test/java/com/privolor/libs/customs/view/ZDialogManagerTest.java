/*
 * Checks the dialogs ZDialogManager builds, read back through Robolectric shadows. Two-button
 * dialogs, with or without a custom view, pass true to the listener method of the tapped button;
 * list dialogs built from an array or a list pass the tapped position; the loading dialog carries
 * a fixed title and message. Every listener appends to calls, so the order of callbacks is checked
 * at the end.
 */
package com.privolor.libs.customs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZDialogManagerTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets a new activity and an empty
	 * calls list.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<String> calls = new ArrayList<>();
	final ZDialogManager.ZDialogClickListener buttons = new ZDialogManager.ZDialogClickListener() {
		public void onNegativeButtonClick(Boolean isClick) {
			calls.add("negative " + isClick);
		}

		public void onPositiveButtonClick(Boolean isClick) {
			calls.add("positive " + isClick);
		}
	};

	/**
	 * Shows the dialog, taps the button, idles so the click is delivered, then requires the dialog
	 * to be dismissed.
	 */
	void click(AlertDialog dialog, int button) {
		dialog.show();
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void twoButtonDialogsCallTheListenerOfTheTappedButton() {
		// Arguments run title, message, negative text, positive text, a flag, then the listener,
		// as the texts read back below confirm.
		AlertDialog plain = (AlertDialog) ZDialogManager.getDialog(activity, "Title", "Detail", "No", "Yes", false, buttons);
		click(plain, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Title|Detail|No|Yes", shadowOf(plain).getTitle() + "|" + shadowOf(plain).getMessage() + "|"
				+ plain.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "|" + plain.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		TextView layout = new TextView(activity);
		// This variant takes the custom view just before the listener; the shadow must return that
		// same view object.
		AlertDialog withLayout = (AlertDialog) ZDialogManager.getDialog(activity, "T", "D", "No", "Yes", true, layout, buttons);
		click(withLayout, DialogInterface.BUTTON_NEGATIVE);
		assertSame(layout, shadowOf(withLayout).getView());
		assertEquals(Arrays.asList("positive true", "negative true"), calls);
	}

	@Test
	public void listDialogsPassTheTappedPosition() {
		ZDialogManager.ZDialogListClickListener list = position -> calls.add("item " + position);
		AlertDialog fromArray = (AlertDialog) ZDialogManager.getDialogList(activity, "Pick", new CharSequence[] {"a", "b", "c"}, list);
		AlertDialog fromList = (AlertDialog) ZDialogManager.getDialogList(activity, "Pick", new ArrayList<>(Arrays.asList("x", "y")), list);
		AlertDialog[] dialogs = {fromArray, fromList};
		for (int i = 0; i < 2; i++) {
			dialogs[i].show();
			// 2 - i taps item 2 of the array ("c") and then item 1 of the list ("y"); the listener
			// receives positions, not texts.
			shadowOf(dialogs[i]).clickOnItem(2 - i);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("[a, b, c]|[x, y]", Arrays.toString(shadowOf(fromArray).getItems()) + "|" + Arrays.toString(shadowOf(fromList).getItems()));
		assertEquals(Arrays.asList("item 2", "item 1"), calls);
	}

	@Test
	public void loadingDialogShowsItsTitleAndMessage() {
		ProgressDialog loading = ZDialogManager.getDialogLoading(activity);
		loading.show();
		// Showing the dialog makes it the latest dialog the shadow tracks.
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertEquals("Loading|Please wait...", shadowOf(loading).getTitle() + "|" + shadowOf(loading).getMessage());
	}
}
