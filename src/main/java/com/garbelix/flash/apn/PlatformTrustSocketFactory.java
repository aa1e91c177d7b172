/*
 * Provides the https sockets that DefaultRequester registers on port 443. Each connected plain
 * socket is wrapped in TLS, and the host name is then checked against the peer certificate before
 * the socket is handed back.
 */
package com.garbelix.flash.apn;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Sockets come from this class's own TLS context, not the superclass's. That context checks
 * certificates through PlatformTrustManager; the host name is checked by the superclass's
 * verifier.
 */
final class PlatformTrustSocketFactory extends SSLSocketFactory {
    /**
     * Created in the field initializer, which runs after super(store) and before the constructor
     * body, so it exists when init is called there.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public PlatformTrustSocketFactory(KeyStore store) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(store);
        TrustManager trustManager = new PlatformTrustManager(this);
        // Null key managers and a null SecureRandom leave both to the provider defaults.
        this.sslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    /**
     * The cast to SSLSocket holds because the socket comes from an SSLContext socket factory.
     */
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The layered socket is built over the given plain socket and closes it too when autoClose
        // is true. A certificate for another host throws here.
        Socket sslSocket = this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }

    /**
     * Returns an unconnected socket from the same TLS context, for a caller that connects it
     * itself.
     */
    public final Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }
}
