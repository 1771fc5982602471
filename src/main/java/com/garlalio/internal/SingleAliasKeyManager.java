/*
 * Server-side key manager that offers one fixed alias, certificate chain and private key to the
 * TLS stack. Alias selection answers only for key type "RSA" and returns null for any other type.
 * Lookups by alias return the chain or key only for the exact stored alias. Client alias methods
 * always return null.
 */
package com.garlalio.internal;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/** Serves exactly one private-key entry — so there is no KeyManager-level alias to mismatch. */
public final class SingleAliasKeyManager extends X509ExtendedKeyManager {
        public final String alias;
        public final X509Certificate[] certificateChain;
        public final PrivateKey privateKey;

        public SingleAliasKeyManager(String alias, X509Certificate[] certificateChain, PrivateKey privateKey) {
            this.alias = alias;
            this.certificateChain = certificateChain;
            this.privateKey = privateKey;
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            // For example, "RSA" yields the stored alias, while "EC" yields null, so no EC key is
            // offered.
            return "RSA".equals(keyType) ? new String[] {alias} : null;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return "RSA".equals(keyType) ? alias : null;
        }

        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
            return "RSA".equals(keyType) ? alias : null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String requestedAlias) {
            // Cloning gives callers a new array, so replacing its slots leaves the stored chain
            // intact; the certificates themselves are shared.
            return alias.equals(requestedAlias) ? certificateChain.clone() : null;
        }

        @Override
        public PrivateKey getPrivateKey(String requestedAlias) {
            return alias.equals(requestedAlias) ? privateKey : null;
        }

        /** Server side only; never presents a client certificate. */
        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return null;
        }
    }
