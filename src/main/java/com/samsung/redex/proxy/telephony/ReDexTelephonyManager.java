package com.samsung.redex.proxy.telephony;

import android.telephony.TelephonyManager;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

/**
 * A proxy class for class {@link TelephonyManager}
 *
 */
@ProxyClass("Landroid/telephony/TelephonyManager;")
public class ReDexTelephonyManager {
	
	private static final String TAG = "ReDexTelephonyManager";

	/**
	 * Masks the IMEI by offsetting it with the container id.
	 * @param telephonyManager - Instance of {@link TelephonyManager} class
	 * @return the masked IMEI, or the original value if it cannot be converted
	 */
	@ProxyMethod
	public static String getDeviceId(TelephonyManager telephonyManager) {
		String imei = telephonyManager.getDeviceId();
		if (imei != null) {
			try {
				// The digits are parsed as hex. For example, "359" becomes 0x359, and adding 1
				// from "sec_container_1" gives "35a". Non-hex input or a value too big for a long
				// falls back to the real id.
				long imeiLong = Long.valueOf(imei, 16);
				String idHash =  "sec_container_1";
				String hashValue = idHash
						.substring(idHash.lastIndexOf("_") + 1);
				int idLong = Integer.parseInt(hashValue);
				String fakeidHexString = Long.toHexString(imeiLong + idLong);
				return fakeidHexString;

			} catch (NumberFormatException e) {
				Log.e(TAG,"Problem converting IMEI", e);
			}
		}
		return imei;
	}

}
