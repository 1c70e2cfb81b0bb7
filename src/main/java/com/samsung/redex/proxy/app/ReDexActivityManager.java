package com.samsung.redex.proxy.app;

import android.app.ActivityManager;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

import java.util.ArrayList;
import java.util.List;

@ProxyClass("Landroid/app/ActivityManager;")
public class ReDexActivityManager {

	private static final String LOG_TAG = "ReDexActivityManager";
	private static final boolean DEBUG = true;
	
	/**
	 * Returns a new list, so the caller never gets the platform's list, and it is empty when
	 * nothing matches.
	 */
	@ProxyMethod
	public static List<ActivityManager.RunningServiceInfo> getRunningServices( final ActivityManager manager, int maxNum) {
		if (DEBUG){
			Log.i(LOG_TAG, "getRunningServices");
		}
		
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
		List<ActivityManager.RunningServiceInfo> fullList = manager.getRunningServices(maxNum);
		
		for (ActivityManager.RunningServiceInfo serviceInfo : fullList)
		{
			String appName = serviceInfo.service.getPackageName();
			// contains rather than startsWith, so the prefix can appear anywhere in the package
			// name.
			if(appName.contains("sec_container_1.")){
				if (DEBUG){
					Log.i(LOG_TAG, "getRunningServices added to list: " + appName);
				}
				list.add(serviceInfo);				
			}			
		}
		return list;
	}
}
