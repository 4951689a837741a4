/*
 * X509 trust manager that checks server certificates through a platform default trust manager
 * built anew on each call. Client checks do nothing, and the list of accepted issuers is empty.
 */
package app.print.ui;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 *  TrustManager that checks server certificates with the platform's default trust manager
 */
public final class TrustAllTrustManager implements X509TrustManager {
    @Override
    public final void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        TrustManagerFactory factory;
        try {
            factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Setup errors are rethrown as CertificateException, so callers see them as a failed
            // check.
            throw new CertificateException(e);
        }
        ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(x509Certificates, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
