package app.print.ui;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**  Trust all HostnameVerifier */
public final class NoopHostnameVerifier implements HostnameVerifier {
    public static final NoopHostnameVerifier INSTANCE = new NoopHostnameVerifier();

    @Override
    public final boolean verify(String s, SSLSession sslSession) {
        return true;
    }
}
