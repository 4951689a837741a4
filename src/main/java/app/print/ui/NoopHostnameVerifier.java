/*
 * Hostname verifier that fetches the HttpsURLConnection default verifier on every call. A default
 * changed later through setDefaultHostnameVerifier therefore applies to later checks; INSTANCE is
 * the shared instance.
 */
package app.print.ui;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**  HostnameVerifier that delegates to the platform default verifier */
public final class NoopHostnameVerifier implements HostnameVerifier {
    public static final NoopHostnameVerifier INSTANCE = new NoopHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
