/*
 * Trusts a certificate chain if either a custom key store or the platform's default trust store
 * accepts it. Each check asks the custom manager first and falls back to the default only when the
 * custom one throws CertificateException. If the default also rejects the chain, its exception
 * propagates to the TLS handshake.
 */
package com.lorvarel.internal.gateway;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class CompositeTrustManager implements X509TrustManager {

    private X509TrustManager defaultTrustManager;
    private X509TrustManager customTrustManager;


    public CompositeTrustManager(KeyStore keyStore) throws KeyStoreException {
        try {
            defaultTrustManager = createTrustManager(null);
            customTrustManager = createTrustManager(keyStore);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializing with a null key store loads the system default trust store; the first manager
     * the factory returns is taken as the X509 one.
     */
    private X509TrustManager createTrustManager(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain the custom store accepts never reaches the default check.
        try {
            customTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            defaultTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            customTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] defaultIssuers = defaultTrustManager.getAcceptedIssuers();
        X509Certificate[] customIssuers = customTrustManager.getAcceptedIssuers();

        // Default issuers come first, then custom ones: 150 default plus 1 custom gives 151
        // entries, with the custom one at index 150.
        X509Certificate[] combinedIssuers = Arrays.copyOf(defaultIssuers, defaultIssuers.length + customIssuers.length);
        System.arraycopy(customIssuers, 0, combinedIssuers, defaultIssuers.length, customIssuers.length);

        return combinedIssuers;
    }
}
