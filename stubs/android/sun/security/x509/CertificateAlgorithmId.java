// Stand-in for android.sun.security.x509.CertificateAlgorithmId (hidden platform class, not in android-all): the signature algorithm attribute of a certificate.
package android.sun.security.x509;

public class CertificateAlgorithmId {
    public final AlgorithmId algorithm;

    public CertificateAlgorithmId(AlgorithmId algorithm) {
        this.algorithm = algorithm;
    }
}
