package com.sy277.sdk.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {
    /**
     * Verify that the host name is an acceptable match with
     * the server's authentication scheme.
     *
     * @param hostname the host name
     * @param session  SSLSession used on the connection to host
     * @return true if the host name is acceptable
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Delegates to the platform default verifier, so host names are checked exactly as
        // HttpsURLConnection checks them.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
