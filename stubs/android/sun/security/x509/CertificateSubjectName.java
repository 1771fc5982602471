// Stand-in for android.sun.security.x509.CertificateSubjectName (hidden platform class, not in android-all): the subject attribute of a certificate.
package android.sun.security.x509;

public class CertificateSubjectName {
    public final X500Name name;

    public CertificateSubjectName(X500Name name) {
        this.name = name;
    }
}
