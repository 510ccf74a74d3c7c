/*
 * Application subclass that, on process start, registers itself with the Utils singleton and
 * initialises analytics through GAmanager. It also builds the access_token and appid parameter
 * map.
 */
package com.dalratix.myyamaha.connect;

import android.app.Application;
import android.content.Context;

import com.dalratix.myyamaha.enums.KEYS;
import com.dalratix.myyamaha.manager.GAmanager;
import com.privolor.libs.fn.ZSharePref;

import java.util.HashMap;
import java.util.Map;

import utils.Utils;

public class ApiClientParameter extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.getInstance().setApplication(this);
		GAmanager.getInstance().init(this);
	}

	public static Map<String, String> getAuthenParam(Context c) {

		Map<String, String> param = new HashMap<String, String>();

		// The token is whatever ZSharePref holds under the Facebook-token key; appid is always the
		// fixed string "2".
		param.put("access_token",
				ZSharePref.getString(c, KEYS.KEY.SHAREPREF_FACEBOOK_TOKEN.GETKEY()));
		param.put("appid", "2");

		return param;
	}

}
