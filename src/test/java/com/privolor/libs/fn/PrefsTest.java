/*
 * Robolectric tests for two helpers of this package: ZSharePref round-trips a string and a
 * CalculateInfo model under a key, and ZUtils.getDeviceId returns the id that the shadowed
 * TelephonyManager reports.
 */
package com.privolor.libs.fn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalratix.myyamaha.model.CalculateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void stringsAndSerializableModelsAreStoredAndReadBack() throws Exception {
		// A key never written reads as null, and after putString with null the key reads as null
		// again.
		assertNull(ZSharePref.getString(app, "token"));
		ZSharePref.putString(app, "token", "abc");
		assertEquals("abc", ZSharePref.getString(app, "token"));
		ZSharePref.putString(app, "token", null);
		assertNull(ZSharePref.getString(app, "token"));

		assertNull(ZSharePref.getModel(app, "cal"));
		ZSharePref.putModel(app, "cal", new CalculateInfo("52900", "5000", "36", "2.5"));
		CalculateInfo read = (CalculateInfo) ZSharePref.getModel(app, "cal");
		// The four constructor strings come back through getPrice, getDown, getMonth and
		// getPercent, in that order.
		assertEquals("52900 5000 36 2.5", read.getPrice() + " " + read.getDown() + " " + read.getMonth() + " " + read.getPercent());
	}

	@Test
	public void deviceIdIsReadWithThePhoneStatePermission() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// Robolectric's TelephonyManager shadow checks READ_PHONE_STATE before it returns the id,
		// so this grant has to come before getDeviceId.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("356938035643809", ZUtils.getDeviceId(app));
	}
}
