/*
 * Key manager with a single client identity under alias "key", taken from TlsConfig. TLS asks
 * chooseClientAlias for an alias and then fetches the chain and private key with it. Server-side
 * and alias-listing methods return null, so this manager offers no server identity.
 */
package com.garlalio.internal;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedKeyManager;

public final class SingleKeyManager extends X509ExtendedKeyManager {
    public final TlsConfig keyPair;

    public SingleKeyManager(TlsConfig identity) {
        super();
        this.keyPair = identity;
    }

    @Override
    public final String chooseClientAlias(String[] keyTypes, Principal[] principals, Socket socket) {
        // Matches exactly "RSA"; if no requested key type matches, null is returned and no client
        // certificate is sent.
        for (String str : keyTypes) {
            if (str.equals("RSA")) {
                return "key";
            }
        }
        return null;
    }

    @Override
    public final String chooseServerAlias(String str, Principal[] principals, Socket socket) {
        return null;
    }

    @Override
    public final X509Certificate[] getCertificateChain(String str) {
        if ("key".equals(str)) {
            // The chain is just the one certificate, cast from the TlsConfig field.
            return new X509Certificate[]{(X509Certificate) this.keyPair.certificate};
        }
        return null;
    }

    @Override
    public final String[] getClientAliases(String str, Principal[] principals) {
        return null;
    }

    @Override
    public final PrivateKey getPrivateKey(String str) {
        // Any alias other than "key", including null, gets no key.
        if ("key".equals(str)) {
            return this.keyPair.privateKey;
        }
        return null;
    }

    @Override
    public final String[] getServerAliases(String str, Principal[] principals) {
        return null;
    }
}
