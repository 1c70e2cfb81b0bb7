/*
 * Holds one process-wide factory for HTTP clients, built either from a key store or by wrapping an
 * existing client. getInstance lazily installs MyTelravioFactory unless setFactory has already
 * supplied another.
 */
package com.telravio.directcontrol;

import android.content.Context;

import com.telravio.directcontrol.http.MyHttpClient;

import java.security.KeyStore;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Factory to implement the code injection if any
 * 
 */
public abstract class TelravioFactory {
	private static TelravioFactory sFactory = null;
	public abstract MyHttpClient getMyHttpClient(Context context, KeyStore store);
	public abstract MyHttpClient getMyHttpClient(DefaultHttpClient client);

	public static TelravioFactory getInstance(){
		if (sFactory == null) {
			sFactory = new MyTelravioFactory();
		}
		return sFactory;
	}
	
	/**
	 * Replaces the factory for all later getInstance calls, even after the default has been
	 * created.
	 */
	public static void setFactory(TelravioFactory factory) {
		sFactory = factory;
	}
}
