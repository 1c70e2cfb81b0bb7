/*
 * No-op exchange manager held as a lazily created singleton: every hook returns without effect,
 * and checkAccountCompliance always reports false.
 */
package com.telravio.directcontrol.exchange.samsung;

import android.content.Context;

import com.telravio.directcontrol.exchange.ExchangeAccount;
import com.dd.plist.NSDictionary;

/*
 * No-op exchange manager
 */
public final class ExchangeManagerGeneral extends AbstractExchangeManager {
	private static ExchangeManagerGeneral mInstance;
	private static Context mContext;

	private ExchangeManagerGeneral()
	{
		
	}	
	/**
	 * Only the first call creates the instance and stores its context; later calls return that
	 * instance and ignore their argument.
	 */
	public static AbstractExchangeManager getInstance(Context con) {
	    if(mInstance == null) {
	        mInstance = new ExchangeManagerGeneral();
	        mContext = con;
	    }
	   
	    return mInstance;
	}
	@Override
	public void agentIsAvaiable() {
		
	}
	@Override
	public void agentIsNotAvaiable() {
		
	}
	
	@Override
	public void saveExchangeProfilePayload() {
		
	}
	
	@Override
	public void storeExchangeAccountForInstallation(NSDictionary payload) {
		
	}

	@Override
	public void storeExchangeAccountForRemoval(String payloadDisplayNane) {
		
	}

	/**
	 * Unlike the SAFE manager, which answers true when no matching rows exist, this always reports
	 * non-compliance.
	 */
	@Override
	public boolean checkAccountCompliance() {
		return false;
	}

	@Override
	public void handleExchangeAccountProfileConfig() {
	}
	
	@Override
	public void removeAllAccount() {
		
	}

	@Override
	public void startConfigureAgent(ExchangeAccount account) {
		
	}

	@Override
	public void storeExchangeAccountClientCert(NSDictionary payload) {
		
	}

	@Override
	public void storeExchangeAccountRootCert(NSDictionary payload) {
		
	}
	@Override
	public void reconfigeFailureExchangeProfiles() {
		
	}
}
