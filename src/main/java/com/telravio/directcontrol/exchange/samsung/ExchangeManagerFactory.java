/*
 * Picks the exchange manager for this device: the SAFE singleton when the agent manager reports a
 * supported device, otherwise null, which callers must check.
 */
package com.telravio.directcontrol.exchange.samsung;

import android.content.Context;

import com.telravio.directcontrol.SamsungAgentManager;

public final class ExchangeManagerFactory{
	private ExchangeManagerFactory() {	
    }
	
	public static AbstractExchangeManager getExchangeManager(Context context)     {
		AbstractExchangeManager emanager = null;
		if (SamsungAgentManager.getInstance().isSupportedSAFEDevice()) {
			emanager = ExchangeManagerSAFE.getInstance(context);
		} else {
			emanager = null;//for not supported devices
		}
		return emanager;
	}
}
