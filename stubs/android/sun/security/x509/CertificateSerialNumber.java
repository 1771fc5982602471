// Stand-in for android.sun.security.x509.CertificateSerialNumber (hidden platform class, not in android-all): the serial number attribute of a certificate.
package android.sun.security.x509;

public class CertificateSerialNumber {
    public final int serial;

    public CertificateSerialNumber(int serial) {
        this.serial = serial;
    }
}
