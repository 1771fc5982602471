// Stand-in for android.sun.security.x509.CertificateIssuerName (hidden platform class, not in android-all): the issuer attribute of a certificate.
package android.sun.security.x509;

public class CertificateIssuerName {
    public final X500Name name;

    public CertificateIssuerName(X500Name name) {
        this.name = name;
    }
}
