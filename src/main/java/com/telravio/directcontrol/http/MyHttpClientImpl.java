/*
 * Wraps an Apache DefaultHttpClient behind MyHttpClient, registering plain sockets for http on
 * port 80 and FakeSocketFactory for https on port 443. A failure to build the https factory is
 * kept rather than thrown, so the client still serves http while every https request fails at
 * execute.
 */
package com.telravio.directcontrol.http;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.FakeSocketFactory;
import com.telravio.directcontrol.utilities.LogUtil;

import java.io.IOException;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * A DefaultHttpClient whose https connections present the client certificate of the given key
 * store (none when it is null) and trust every server when the TRUSTALLCERTS setting is on.
 */
public class MyHttpClientImpl implements MyHttpClient {
	private static final String TAG = "MyHttpClientImpl";
	private final DefaultHttpClient mClient;
	/**
	 * Set only by the first constructor when FakeSocketFactory fails; it stays null otherwise,
	 * including for the wrapping constructor.
	 */
	private Exception mHttpsError;

	public MyHttpClientImpl(Context context, KeyStore keyStore) {
		// Read once here; changing TRUSTALLCERTS later has no effect on a client already built.
		boolean trustAll = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("TRUSTALLCERTS", false);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			registry.register(new Scheme("https", new FakeSocketFactory(trustAll, keyStore), 443));
		} catch (Exception e) {
			LogUtil.error(TAG, e);
			mHttpsError = e;
		}
		HttpParams params = new BasicHttpParams();
		// A thread-safe connection manager lets one client serve requests from several threads.
		mClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	public MyHttpClientImpl(DefaultHttpClient client) {
		mClient = client;
	}

	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		checkHttps(request);
		return mClient.execute(request);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
		checkHttps(request);
		return mClient.execute(request, context);
	}

	private void checkHttps(HttpUriRequest request) throws IOException {
		if (mHttpsError != null && "https".equalsIgnoreCase(request.getURI().getScheme())) {
			throw new IOException("https socket factory could not be created", mHttpsError);
		}
	}
}
