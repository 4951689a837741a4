package app.print.ui;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 *  Trust all TrustManager
 */
public final class TrustAllTrustManager implements X509TrustManager {
    @Override
    public final void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509Certificates, String authType) {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
