/*
 * Returns the device identifier that the platform TelephonyManager reports for the given context.
 */
package com.privolor.libs.fn;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ZUtils {

	public static String getDeviceId(Context context) {
		final TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return mngr.getDeviceId();
	}
}
