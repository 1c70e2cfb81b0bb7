/*
 * Reads and writes one boolean under MDM_ENABLED in the default SharedPreferences, with false as
 * the default when it was never set; setMDMEnabled uses commit, which writes synchronously.
 */
package com.telravio.directcontrol.samsung;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class MDMUtils {
	private MDMUtils() {
	}
	
	public static final String PREF_MDM_ENABLED = "MDM_ENABLED";
	
	public static boolean isMDMEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(PREF_MDM_ENABLED, false);
	}
	
	public static void setMDMEnabled(boolean enabled, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(PREF_MDM_ENABLED, enabled);
		ed.commit();
	}
}
