// Stand-in for android.sun.security.x509.CertificateX509Key (hidden platform class, not in android-all): the public key attribute of a certificate.
package android.sun.security.x509;

import java.security.PublicKey;

public class CertificateX509Key {
    public final PublicKey key;

    public CertificateX509Key(PublicKey key) {
        this.key = key;
    }
}
