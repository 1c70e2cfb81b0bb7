package com.telravio.directcontrol.wifi.samsung;

import com.telravio.directcontrol.SamsungAgentManager;

/**
 * Wifi manager handling certificate ingestion into platform specific 
 * cert store and creating WIFI network configuration
 */
public class AbstractWifiManager {
	private final static String TAG = "AbstractWifiManager";
	private static AbstractWifiManager mInstance;
	
	/**
	 * Get instance for this class
	 * @return Instance for this class
	 */
	public static AbstractWifiManager getInstance(){
		if(mInstance == null) mInstance = new AbstractWifiManager();
		
		return mInstance;
	}
	
	/**
	 * Protected so WifiManagerSAFE can extend this class while callers still go through
	 * getInstance.
	 */
	protected AbstractWifiManager(){
	}
	
	/**
	 * Get the WIFI manager platform specific wifi manager
	 */
	public AbstractWifiManager getWifiManager(){
		// SAFE-capable devices get the WifiManagerSAFE singleton, and all other devices get this
		// generic instance.
		if( SamsungAgentManager.getInstance().isSupportedSAFEDevice() == true )
			return WifiManagerSAFE.getInstance();
		else return this;
	}
}
