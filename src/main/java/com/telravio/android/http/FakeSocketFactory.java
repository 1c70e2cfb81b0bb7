/*
 * Supplies TLS sockets to the Apache HTTP client's "https" scheme from one SSLContext, which is
 * built on first use and then reused by every socket this instance creates. The constructor's flag
 * decides which trust managers go into that context and whether each socket's host name is
 * checked. A plain connection goes through createSocket and then connectSocket, which binds,
 * connects, sets timeouts and verifies. The layered createSocket wraps a socket that is already
 * connected and verifies it at once.
 */
package com.telravio.android.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class FakeSocketFactory implements SocketFactory, LayeredSocketFactory {
	private SSLContext sslcontext = null;
	private boolean mTrustallcerts = true;
	/**
	 * Static and reassigned by every constructor, so the latest instance's key managers go into
	 * any context built after it.
	 */
	private static KeyManager[] kms;

	public FakeSocketFactory(boolean trustallcerts) throws NoSuchAlgorithmException, KeyStoreException,
			UnrecoverableKeyException {
		mTrustallcerts = trustallcerts;
		// Key store
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(null, null);
		kms = kmf.getKeyManagers();
	}

	/**
	 * Any failure while getting or initialising the context comes back as an IOException holding
	 * only the original message, so the cause's type and stack are dropped.
	 */
	private SSLContext createEasySSLContext() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// With the flag set the context gets FakeTrustManager; passing null trust managers
			// instead makes init fall back to the platform's default trust managers.
			if (mTrustallcerts) {
				context.init(kms, new TrustManager[] { new FakeTrustManager() }, null);
			} else {
				context.init(kms, null, null);
			}

			return context;

		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	private SSLContext getSSLContext() throws IOException {
		// Built once per instance on the first socket request; if building throws, the field stays
		// null and the next call tries again.
		if (this.sslcontext == null) {
			this.sslcontext = createEasySSLContext();
		}
		return this.sslcontext;
	}

	private void verifyHostname(SSLSocket sslsock, String host) throws IOException {
		// With the flag set no host name check is made at all.
		if (mTrustallcerts) {
			return;
		}
		// The handshake runs here so the session holds the peer certificate that the verifier
		// needs.
		sslsock.startHandshake();
		SSLSession session = sslsock.getSession();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
			// The socket is closed before throwing, so a connection whose name does not match is
			// not left open.
			sslsock.close();
			throw new SSLPeerUnverifiedException("Host name " + host + " does not match the server certificate");
		}
	}

	/**
	 * @see org.apache.http.conn.scheme.SocketFactory#connectSocket(java.net.Socket,
	 *      java.lang.String, int, java.net.InetAddress, int,
	 *      org.apache.http.params.HttpParams)
	 */
	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket passed in must already be an SSLSocket, or the cast throws ClassCastException.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0) {
				// Binding happens only when a local address or a positive port is given; a
				// negative port then becomes 0 so the system picks one, e.g. an address with port
				// -1 binds to that address on an ephemeral port.
				localPort = 0; // indicates "any"
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslsock.bind(isa);
		}

		// A connection timeout of 0 waits without limit, as java.net.Socket defines it.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);

		// Client mode has to be set before the handshake that verifyHostname may start.
		sslsock.setUseClientMode(true);
		verifyHostname(sslsock, host);
		return sslsock;
	}

	/**
	 * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
	 */
	@Override
	public Socket createSocket() throws IOException {
		return this.getSSLContext().getSocketFactory().createSocket();
	}

	/**
	 * @see LayeredSocketFactory#createSocket
	 *      (java.net.Socket,java.lang.String,int,boolean)
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslsock = (SSLSocket) this.getSSLContext().getSocketFactory().createSocket(socket, host, port,
				autoClose);
		verifyHostname(sslsock, host);
		return sslsock;
	}

	/**
	 * @see org.apache.http.conn.scheme.SocketFactory#isSecure(java.net.Socket)
	 */
	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		// Reports every socket as secure without inspecting it.
		return true;
	}

}
