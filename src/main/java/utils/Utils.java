/*
 * Singleton holding a CalculateInfos object in memory and mirroring it into default
 * SharedPreferences under PREF_KEY_CAL as a SerializeUtils string. setApplication must come first:
 * it supplies the Application that getSettings needs and loads any saved object.
 */
package utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalratix.myyamaha.model.CalculateInfo;
import com.dalratix.myyamaha.model.CalculateInfos;
import com.privolor.libs.utils.SerializeUtils;

import java.io.IOException;

public class Utils {
	
	private static final String PREF_KEY_CAL = "PREF_KEY_CAL";
	
	private Application application;
	private SharedPreferences pref;
	
	private static Utils instance;
	/**
	 * Created on first call; the new instance has no Application until setApplication is called.
	 */
	public static Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		
		return instance;
	}
	
	private SharedPreferences getSettings() {
		if (pref == null) {
			pref = PreferenceManager.getDefaultSharedPreferences(application);
		}
		
		return pref;
	}
	
	public Context getApplicationContext() {
		return application.getApplicationContext();
	}
	
	public void setApplication(Application application) {
		this.application = application;
		
		loadSession();
	}
	
	private CalculateInfos calculateInfos;
	/**
	 * With no saved string, an empty CalculateInfos is created. If deserialization throws, the
	 * exception is printed and calculateInfos keeps its previous value, which may be null.
	 */
	private void loadSession(){		
		try {	
			String strJson = getSettings().getString(PREF_KEY_CAL, null);
			
			if (strJson != null) {
				calculateInfos = (CalculateInfos) SerializeUtils.fromString(strJson);
			} else {
				calculateInfos = new CalculateInfos();
			}
			
		} catch (IOException e) { e.printStackTrace();
		} catch (ClassNotFoundException e) { e.printStackTrace(); }
	}
	
	public CalculateInfos getCalculateInfos() {
		return calculateInfos;
	}
	
	public void setCalculateInfos(CalculateInfos currentUser) {
		this.calculateInfos = currentUser;
		
		try {
			// A null argument stores null, which SharedPreferences treats as removing the key.
			String strJson = calculateInfos == null ? null : SerializeUtils.toString(calculateInfos);
			getSettings().edit().putString(PREF_KEY_CAL, strJson).commit();
		} catch (IOException e) { e.printStackTrace(); }
	}
	
	public void addCalculateInfos(String product_id, CalculateInfo calculateInfo) {
		if (calculateInfos == null) {
			calculateInfos = new CalculateInfos();
		}
		// A repeated product_id replaces the earlier entry, and the whole collection is then
		// serialized again.
		calculateInfos.getHashMap().put(product_id, calculateInfo);
		
		try {
			String strJson = calculateInfos == null ? null : SerializeUtils.toString(calculateInfos);
			getSettings().edit().putString(PREF_KEY_CAL, strJson).commit();
		} catch (IOException e) { e.printStackTrace(); }
	}
	
	public CalculateInfo getCalculateInfos(String product_id) {
		return calculateInfos == null ? null : calculateInfos.getHashMap().get(product_id);
	}
}
