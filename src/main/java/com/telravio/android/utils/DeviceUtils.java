package com.telravio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identity sent to the server on enrollment.
 */
public final class DeviceUtils {
	// the app's own device id preference (PreferenceStringConstants.PREF_DEVICE_UDID)
	private static final String PREF_DEVICE_UDID = "DEVICE_UDID";

	private DeviceUtils() {
	}

	/**
	 * Returns the device id kept in the preferences, creating it on first use.
	 */
	public static synchronized String getDeviceUDID(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String udid = prefs.getString(PREF_DEVICE_UDID, "");
		if (TextUtils.isEmpty(udid)) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_DEVICE_UDID, udid).commit();
		}
		return udid;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceProduct() {
		return Build.PRODUCT;
	}
}
