/*
 * Robolectric tests of the loan calculator opened from a bike's screen. Helpers fill the input
 * fields in FIELDS order, press compute or clear, and read all six fields back as one space-joined
 * string. The tests check the computed sums and that entries are kept per bike across reopening
 * and an application reset. They also check that blank, non-numeric or unreadable stored input
 * yields no result.
 */
package com.dalratix.myyamaha;

import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import utils.Utils;

public class CalculatorTest extends AppTestBase {

	/**
	 * The order matters: type fills the first values.length ids and shown reads all six, so the
	 * four inputs come first and the two computed outputs last.
	 */
	static final int[] FIELDS = {R.id.cal_et_price, R.id.cal_et_down, R.id.cal_et_amount_month, R.id.cal_et_percent, R.id.cal_tv_sum1, R.id.cal_tv_sum2};

	static Activity calculator(Activity moto) {
		return clickAndFollow(moto, moto.findViewById(R.id.bn_menu7));
	}

	/**
	 * Writes values[i] into FIELDS[i], so passing more than six values would run past the array.
	 */
	static void type(Activity c, String... values) {
		for (int i = 0; i < values.length; i++)
			((TextView) c.findViewById(FIELDS[i])).setText(values[i]);
	}

	static String shown(Activity c) {
		StringBuilder b = new StringBuilder();
		for (int id : FIELDS)
			b.append(text(c, id)).append(' ');
		// trim drops the trailing space, so all-empty fields give "" and an empty middle field
		// shows as two spaces, e.g. "50000 10000  2".
		return b.toString().trim();
	}

	@Test
	public void calculatorComputesAndKeepsValuesPerBike() throws Exception {
		Activity moto = bike(R.id.bn_menuicon1, 0);
		Activity c = calculator(moto);
		type(c, "50000", "10000", "24", "2");
		c.findViewById(R.id.cal_tv_cal).performClick();
		// The outputs fit 50000 - 10000 = 40000 financed, and 40000 / 24 = 1666.6667 plus 2% of
		// 40000 = 800, giving 2466.6667.
		assertEquals("50000 10000 24 2 40000.0 2466.6667", shown(c));
		c.onBackPressed();
		assertEquals("50000 10000 24 2 40000.0 2466.6667", shown(calculator(moto)));
		// A second bike (index 1) opens with empty fields, so entries are kept separately for each
		// bike.
		assertEquals("", shown(calculator(bike(R.id.bn_menuicon1, 1))));
		Utils.getInstance().setApplication(RuntimeEnvironment.getApplication());
		assertEquals("50000 10000 24 2 40000.0 2466.6667", shown(calculator(moto)));
		c = calculator(moto);
		c.findViewById(R.id.cal_tv_clear).performClick();
		assertEquals("0 0 0 0 0 0", shown(c));
		// Only the four inputs, "0 0 0 0" in the first 7 characters, are checked after reopening a
		// cleared calculator.
		assertEquals("0 0 0 0", shown(calculator(moto)).substring(0, 7));
	}

	@Test
	public void blankFieldComputesNothing() throws Exception {
		Activity c = calculator(bike(R.id.bn_menuicon1, 0));
		type(c, "50000", "10000", "", "2");
		c.findViewById(R.id.cal_tv_cal).performClick();
		assertEquals("50000 10000  2", shown(c));
	}

	@Test
	public void textThatIsNoNumberComputesNothingAndIsReopened() throws Exception {
		Activity moto = bike(R.id.bn_menuicon1, 0);
		Activity c = calculator(moto);
		type(c, ".", "10000", "24", "2");
		c.findViewById(R.id.cal_tv_cal).performClick();
		assertEquals(". 10000 24 2", shown(c));
		c.onBackPressed();
		assertEquals(". 10000 24 2", shown(calculator(moto)));
	}

	@Test
	public void anUnreadableOrRemovedStoreStartsEmpty() throws Exception {
		Activity moto = bike(R.id.bn_menuicon1, 0);
		PreferenceManager.getDefaultSharedPreferences(moto).edit().putString("PREF_KEY_CAL", "kept by an older version").commit();
		// Clearing the singleton makes the next getInstance build a fresh one, so the unreadable
		// stored string is read as on a new start.
		ReflectionHelpers.setStaticField(Utils.class, "instance", null); // the app starts again
		Utils.getInstance().setApplication(RuntimeEnvironment.getApplication());
		assertEquals("", shown(calculator(moto)));
		// With the in-memory entries set to null, a new computation must still be stored and shown
		// on reopening.
		Utils.getInstance().setCalculateInfos(null);
		Activity c = calculator(moto);
		type(c, "50000", "10000", "24", "2");
		c.findViewById(R.id.cal_tv_cal).performClick();
		assertEquals("50000 10000 24 2 40000.0 2466.6667", shown(calculator(moto)));
	}
}
