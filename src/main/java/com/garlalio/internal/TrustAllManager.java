package com.garlalio.internal;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts any peer certificate. BrowserHelper uses it only for the TLS link to the device's own
 * adbd, whose certificate is self-signed and chains to no CA.
 */
public final class TrustAllManager implements X509TrustManager {
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        // accepted: see the class comment
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
        // accepted: see the class comment
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
