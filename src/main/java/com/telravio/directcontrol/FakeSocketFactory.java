/*
 * Creates TLS sockets for Apache HttpClient that present client keys from a given KeyStore. The
 * constructor turns the key store into key managers. The first socket request builds one
 * SSLContext from them, and every later socket reuses it. With trust-all on, the context uses
 * FakeTrustManager and hostname checks are skipped. Otherwise the default trust managers apply and
 * each socket's host is checked with the browser-compatible verifier.
 */
package com.telravio.directcontrol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A SocketFactory that presents client certificates from a key store and can
 * optionally trust all server certificates.
 */
public class FakeSocketFactory implements SocketFactory, LayeredSocketFactory {
    /**
     * Key managers built once from the constructor's key store; they supply the client certificate
     * offered during the handshake.
     */
    private KeyManager[] kms;

    private boolean mTrustallcerts;
    private SSLContext sslcontext;
    
    public FakeSocketFactory(boolean trustAllCertificate, KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        mTrustallcerts = trustAllCertificate;
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, null);
        kms = kmf.getKeyManagers();
    }

    /**
     * Any setup failure is rethrown as an IOException carrying only the message, matching the
     * socket factory method signatures.
     */
    private SSLContext createEasySSLContext() throws IOException {
        SSLContext context;
        try {
            context = SSLContext.getInstance("TLS");
            if(mTrustallcerts) {
                context.init(kms, new TrustManager[] { new FakeTrustManager() }, null);
            } else {
                // Null trust managers make SSLContext fall back to the platform's default trust
                // store.
                context.init(kms, null, null);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }		
        return context;
    }

    /**
     * Created on first use and then cached, so every socket from this factory shares one context
     * and one trust decision.
     */
    private SSLContext getSSLContext() throws IOException {
        if (this.sslcontext == null) {
            this.sslcontext = createEasySSLContext();
        }
        return this.sslcontext;
    }

    /**
     * @see org.apache.http.conn.scheme.SocketFactory#connectSocket(java.net.Socket, java.lang.String, int,
     * java.net.InetAddress, int, org.apache.http.params.HttpParams)
     */
    @Override
    public Socket connectSocket(final Socket socket, final String host, final int port,
            final InetAddress localAddress, final int localPort, final HttpParams params)
                throws IOException {
        // A value of zero in params means no timeout, for the connect and for reads.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in is cast to SSLSocket, so it must come from this factory's
        // createSocket().
        SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            int port2;
            // A local address given without a port binds to port 0, so the system picks an
            // ephemeral port.
            if (localPort > 0) {
                port2 = localPort;
            } else {
                port2 = 0;
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, port2);
            sslsock.bind(isa);
        }
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        // Client mode is set before anything below can start the handshake.
        sslsock.setUseClientMode(true);
        if (!mTrustallcerts) {
            // verify throws on a host name mismatch, so the socket is never returned in that case.
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
        }
        return sslsock;
    }

    /**
     * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
     */
    @Override
    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    /**
     * @see org.apache.http.conn.scheme.LayeredSocketFactory#createSocket(java.net.Socket, java.lang.String, int,
     * boolean)
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the one beneath.
        SSLSocket sslsock = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        if (!mTrustallcerts) {
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
        }
        return sslsock;
    }

    /**
     * @see org.apache.http.conn.scheme.SocketFactory#isSecure(java.net.Socket)
     */
    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Every socket from this factory is TLS, so it reports secure whatever socket is passed.
        return true;
    }
}
