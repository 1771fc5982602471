// Stand-in for android.sun.security.x509.X509CertImpl (hidden platform class, not in android-all): a certificate made from an X509CertInfo. Signing needs the platform class, so off Android sign() throws.
package android.sun.security.x509;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;

public class X509CertImpl {
    public final X509CertInfo info;

    public X509CertImpl(X509CertInfo info) {
        this.info = info;
    }

    public void sign(PrivateKey key, String algorithm) {
        throw new UnsupportedOperationException("android.sun.security.x509 is only on Android devices");
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        throw new CertificateEncodingException("certificate not signed");
    }
}
