/*
 * Overrides both factory methods of its base factory so each returns a MyHttpClientImpl. One
 * builds it from an application context and key store; the other wraps an existing
 * DefaultHttpClient.
 */
package com.telravio.directcontrol;

import android.content.Context;

import com.telravio.directcontrol.http.MyHttpClient;
import com.telravio.directcontrol.http.MyHttpClientImpl;

import java.security.KeyStore;

import org.apache.http.impl.client.DefaultHttpClient;

public class MyTelravioFactory extends TelravioFactory {
    /*
     * Return the MyHttpClientImpl implementation of MyHttpClient
     */
	@Override
	public MyHttpClient getMyHttpClient(Context appContext, KeyStore keyStore) {
		return new MyHttpClientImpl(appContext, keyStore);
	}

	@Override
	public MyHttpClient getMyHttpClient(DefaultHttpClient client)
	{
		return new MyHttpClientImpl(client);
	}

}
