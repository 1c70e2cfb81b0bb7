package com.telravio.directcontrol.wifi.samsung;

import android.content.Context;

import com.telravio.directcontrol.SamsungAgentManager;

/**
 * A factory for creating WifiManager objects.
 */
public final class WifiManagerFactory {
	
	/**
	 * This is a utility class and cannot be instantiated
	 */
	private WifiManagerFactory() {
	}

	/**
	 * Get the proper wifi manager
	 * @param context Alien application context
	 * @return Wifi Manager for Specific platform
	 */
	public static AbstractWifiManager getExchangeManager(Context context) {
		// Devices without SAFE support get null, so callers must check the result before using it.
		if( SamsungAgentManager.getInstance().isSupportedSAFEDevice() == true )
			return WifiManagerSAFE.getInstance();
		else
			return null;
	}
}
