/*
 * Returns the VPNManagerSAFE instance when the device reports SAFE support and null otherwise, so
 * callers must handle a null manager.
 */
package com.telravio.directcontrol.vpn.samsung;

import android.content.Context;

import com.telravio.directcontrol.SamsungAgentManager;

public final class VPNManagerFactory
{
	private VPNManagerFactory()
	{
		
	}
	public static AbstractVPNManager getVPNManager(Context ctx)
	{
		AbstractVPNManager vpnManager = null;
		
		if(SamsungAgentManager.getInstance().isSupportedSAFEDevice())
			vpnManager = VPNManagerSAFE.getInstance();
		
		return vpnManager;
	}
}
