/*
 * Wraps one Apache DefaultHttpClient, built in the constructor with "http" on port 80, "https" on
 * port 443 through FakeSocketFactory, a thread-safe connection manager, HTTP/1.1 and fixed
 * timeouts. Each execute call first adds a client-identity header, derived from the key store
 * given to the constructor whenever one is produced. It then adds a fixed native-client header and
 * hands the request to the wrapped client.
 */
package com.telravio.android.http;

import android.util.Log;

import com.telravio.android.utils.CMS;

import java.io.IOException;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class TelravioHttpClientImpl implements TelravioHttpClient {
	private static final String TAG = "MyHttpClient";
	/**
	 * Four minutes, 240000 ms, allowed to wait for data once connected.
	 */
	private static final int HTTP_TIMEOUTSOCKET = 60 * 1000 *4;
	/**
	 * One minute, 60000 ms, allowed to establish a connection.
	 */
	private static final int HTTP_TIMEOUTCONNECTION = 60 * 1000;
	private static final String CLIENT_IDENTITY = "clientIdentity";
	private static final String CLIENT_HEADER_NAME = "X-TELRAVIO-NATIVE-CLIENT";
	private final DefaultHttpClient mClient;
	private KeyStore mKeyStore;
	
	public TelravioHttpClientImpl(KeyStore store, boolean trustallcerts) {
		this.mKeyStore = store;
		mClient = createHttpClient(trustallcerts);
	}

	private DefaultHttpClient createHttpClient(boolean trustallcerts) {
		// setup http client
		SchemeRegistry mSchemeRegistry = new SchemeRegistry();
		try {
			mSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			mSchemeRegistry.register(new Scheme("https", new FakeSocketFactory(trustallcerts), 443));

		} catch (Exception e) {
			Log.w(TAG, "Couldn't create socket");
		}

		HttpParams params = this.createHttpParams();
		// ThreadSafeClientConnManager pools connections so one instance can serve requests from
		// several threads.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, mSchemeRegistry);
		return new DefaultHttpClient(ccm, params);

	}

	private HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is
		// established.
		HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUTCONNECTION);

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUTSOCKET);
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		
		return params;
	}

	private void setAntixss(HttpUriRequest request){
		// addHeader appends, so executing the same request object twice sends this header twice.
		request.addHeader(CLIENT_HEADER_NAME, "true");
	}
	private void setClientIdentity(HttpUriRequest request){
		String ci = CMS.getCMS(this.mKeyStore);
		// When getCMS returns null the header is left off; otherwise setHeader replaces any
		// earlier value, so a retried request keeps one copy.
		if(ci != null){
			request.setHeader(CLIENT_IDENTITY, ci);
		}
	}
	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		// Headers are added to the caller's own request object before it reaches the wrapped
		// client.
		this.setClientIdentity(request);
		this.setAntixss(request);
		return mClient.execute(request);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
		this.setClientIdentity(request);
		this.setAntixss(request);
		return mClient.execute(request, context);
	}
}
