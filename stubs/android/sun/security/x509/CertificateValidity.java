// Stand-in for android.sun.security.x509.CertificateValidity (hidden platform class, not in android-all): the validity period attribute of a certificate.
package android.sun.security.x509;

import java.util.Date;

public class CertificateValidity {
    public final Date notBefore;
    public final Date notAfter;

    public CertificateValidity(Date notBefore, Date notAfter) {
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }
}
