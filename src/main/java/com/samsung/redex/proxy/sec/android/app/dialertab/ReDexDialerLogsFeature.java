/*
 * Wraps the static DialerLogsFeature.hasFeature lookup and returns its answer unchanged.
 */
package com.samsung.redex.proxy.sec.android.app.dialertab;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.sec.android.app.dialertab.DialerLogsFeature;

@SuppressWarnings("deprecation")
@ProxyClass("Lcom/sec/android/app/dialertab/DialerLogsFeature;")
public class ReDexDialerLogsFeature {
	private static final boolean DEBUG = true;
	private static final String LOG_TAG = "ReDexDialerLogsFeature";

	@ProxyMethod
	public static boolean hasFeature(String str) {
		boolean result = DialerLogsFeature.hasFeature(str);
		// DEBUG is a constant true, so every query and its boolean result are logged at info
		// level.
		if (DEBUG) {
			Log.i(LOG_TAG, "hasFeature " + str + "? " + result);
		}
		return result;
	}
}
