/*
 * Stores and reads values in the app's default SharedPreferences, keyed by caller-supplied
 * strings. Plain strings are saved as given. Serializable models are turned into a string with
 * SerializeUtils.toString and read back with SerializeUtils.fromString, so both kinds share one
 * key space.
 */
package com.privolor.libs.fn;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privolor.libs.utils.SerializeUtils;

import java.io.IOException;
import java.io.Serializable;

public class ZSharePref {

	public static void putString(Context context, String key, String value){
		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharePref.edit();
		prefEditor.putString(key, value);
		// commit writes synchronously, so the value is persisted by the time this method returns.
		prefEditor.commit();
	}
	
	public static String getString(Context context, String key){
		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when the key has never been written.
		return sharePref.getString(key, null);
	}
	
	public static void putModel(Context context, String key, Serializable serializable) throws IOException{
		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharePref.edit();
		String value = SerializeUtils.toString(serializable);
		prefEditor.putString(key, value);
		prefEditor.commit();
	}
	
	public static Serializable getModel(Context context, String key) throws ClassNotFoundException, IOException{
		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
		Serializable serializable = null;
		String strJson = sharePref.getString(key, null);
		// A missing key returns null without calling SerializeUtils; a stored value that is not
		// Serializable throws ClassCastException here.
		if (strJson != null) serializable = (Serializable) SerializeUtils.fromString(strJson);
		return serializable;
	}
}
