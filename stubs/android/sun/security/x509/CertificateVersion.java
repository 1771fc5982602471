// Stand-in for android.sun.security.x509.CertificateVersion (hidden platform class, not in android-all): the version attribute of a certificate.
package android.sun.security.x509;

public class CertificateVersion {
    public static final int V3 = 2;
    public final int version;

    public CertificateVersion(int version) {
        this.version = version;
    }
}
