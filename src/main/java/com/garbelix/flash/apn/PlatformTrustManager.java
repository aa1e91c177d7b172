/*
 * Wraps the first X509TrustManager of the platform's default TrustManagerFactory. Every
 * certificate check and the accepted-issuer list are passed to it. PlatformTrustSocketFactory
 * creates one instance per factory and installs it as the only trust manager of its TLS context.
 */
package com.garbelix.flash.apn;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Checks certificates with the platform's default trust manager. */
final class PlatformTrustManager implements X509TrustManager {
    /**
     * Back-reference to the owning factory; none of the check methods read it.
     */
    final PlatformTrustSocketFactory factory;
    private final X509TrustManager defaultTrustManager;

    PlatformTrustManager(PlatformTrustSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
        this.factory = factory;
        // The platform manager is looked up once per instance. A NoSuchAlgorithmException or
        // KeyStoreException from the lookup aborts construction, so no instance exists without a
        // delegate.
        this.defaultTrustManager = findDefaultTrustManager();
    }

    /**
     * Initialising with a null KeyStore selects the platform's default trust store. The first
     * X509TrustManager found is used.
     */
    private static X509TrustManager findDefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // With no X509 manager, construction of PlatformTrustManager, and so of
        // PlatformTrustSocketFactory, fails.
        throw new KeyStoreException("No X509TrustManager available");
    }

    /**
     * All three methods delegate unchanged, so a chain the platform rejects throws
     * CertificateException here too.
     */
    public final void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        this.defaultTrustManager.checkClientTrusted(certificates, authType);
    }

    public final void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        this.defaultTrustManager.checkServerTrusted(certificates, authType);
    }

    /**
     * Returns whatever list the platform manager reports, unchanged.
     */
    public final X509Certificate[] getAcceptedIssuers() {
        return this.defaultTrustManager.getAcceptedIssuers();
    }
}
