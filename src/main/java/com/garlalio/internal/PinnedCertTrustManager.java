/*
 * Decides whether a TLS peer's client certificate is trusted by comparing the SHA-256 fingerprint
 * of its leaf certificate, as lowercase hex, against a set of approved fingerprints. An unknown
 * fingerprint is passed to the approval callback and the handshake fails. The set is kept by
 * reference, so fingerprints added to it later are used by the next check. Server certificates are
 * always rejected.
 */
package com.garlalio.internal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Locale;

import javax.net.ssl.X509TrustManager;

public final class PinnedCertTrustManager implements X509TrustManager {
    public final HashSet approvedFingerprints;
    public final CertApprovalCallback approvalCallback;

    public PinnedCertTrustManager(HashSet hashSet, CertApprovalCallback certApprovalCallback) {
        this.approvedFingerprints = hashSet;
        this.approvalCallback = certApprovalCallback;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
        if (x509CertificateArr != null && x509CertificateArr.length != 0) {
            try {
                // Only element 0, the leaf certificate, is hashed; the rest of the chain is not
                // checked.
                byte[] peerFingerprint = MessageDigest.getInstance("SHA-256").digest(x509CertificateArr[0].getEncoded());
                StringBuilder sb = new StringBuilder();
                for (byte b : peerFingerprint) {
                    // b & 255 makes each byte unsigned, so 0xAB prints as "ab" rather than a
                    // negative number; 32 digest bytes give 64 hex characters.
                    sb.append(String.format(Locale.ROOT, "%02x", Integer.valueOf(b & 255)));
                }
                String sb2 = sb.toString();
                if (!this.approvedFingerprints.contains(sb2)) {
                    this.approvalCallback.accept(sb2);
                    throw new CertificateException("Head unit approval required");
                }
                return;
            } catch (NoSuchAlgorithmException e) {
                throw new CertificateException(e);
            }
        }
        ErrorThrower.throwCertificateError("Head unit has no certificate");
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
        throw new CertificateException("Phone identity is a TLS server");
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
