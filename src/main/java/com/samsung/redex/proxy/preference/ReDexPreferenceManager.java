/*
 * Static replacements for PreferenceManager calls that take a shared preferences file name. They
 * add the "sec_container_1." prefix to the name before delegating. This is the same rule
 * ReDexPreferenceActivity.getSharedPreferences uses, so defaults and reads land in the same
 * prefixed file.
 */
package com.samsung.redex.proxy.preference;

import android.content.Context;
import android.preference.PreferenceManager;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

/**
 * Reason for adding this class:
 * This override class is used to support PreferenceManager capabilities.
 */
@ProxyClass("Landroid/preference/PreferenceManager;")
public class ReDexPreferenceManager {
    private static final String TAG = "ReDexPreferenceManager";

    /**
     * The prefix is added only when missing, so "prefs" becomes "sec_container_1.prefs" and an
     * already prefixed name is kept. sharedPreferencesName must be non-null.
     */
    @ProxyMethod
    public static void setDefaultValues(Context context, String sharedPreferencesName, int sharedPreferencesMode,
            int resId, boolean readAgain) {
        Log.i(TAG, " setDefaultValues() Old shared_Pref FileName:  " + sharedPreferencesName
                + " Preference Default Value:  " + resId);

        if (!(sharedPreferencesName.startsWith("sec_container_1."))) {

            sharedPreferencesName = "sec_container_1." + sharedPreferencesName;
            Log.i(TAG, " setDefaultValues() New shared_Pref FileName:  " + sharedPreferencesName);
        }
        PreferenceManager.setDefaultValues(context, sharedPreferencesName, sharedPreferencesMode, resId, readAgain);

    }

    /**
     * Unlike the other two methods, this overload carries no ProxyMethod annotation.
     */
    public static void setDefaultValues(Context context, int resId, boolean readAgain) {
        Log.i(TAG, " setDefaultValues()");

        // The default shared preference name is not known here, so it is passed through unprefixed
        PreferenceManager.setDefaultValues(context, resId, readAgain);

    }

    /**
     * Takes the target manager as its first argument and calls its setSharedPreferencesName with
     * the prefixed name, so later reads through that manager use the prefixed file.
     */
    @ProxyMethod
    public static void setSharedPreferencesName(PreferenceManager preferenceManager, String sharedPreferencesName) {
        Log.i(TAG, " setSharedPreferencesName() Old shared_Pref FileName:  " + sharedPreferencesName);
        if (!(sharedPreferencesName.startsWith("sec_container_1."))) {

            sharedPreferencesName = "sec_container_1." + sharedPreferencesName;
            Log.i(TAG, " setSharedPreferencesName() New shared_Pref FileName:  " + sharedPreferencesName);
        }

        preferenceManager.setSharedPreferencesName(sharedPreferencesName);
    }
}
