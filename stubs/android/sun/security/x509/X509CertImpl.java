// Stand-in for android.sun.security.x509.X509CertImpl (hidden platform class, not in android-all): a
// certificate made from an X509CertInfo and signed through Bouncy Castle.
package android.sun.security.x509;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class X509CertImpl {
    public final X509CertInfo info;
    private X509CertificateHolder signed;

    public X509CertImpl(X509CertInfo info) {
        this.info = info;
    }

    public void sign(PrivateKey key, String algorithm) throws java.security.SignatureException {
        CertificateValidity validity = (CertificateValidity) info.attributes.get(X509CertInfo.VALIDITY);
        try {
            // This stub ignores the VERSION and ALGORITHM_ID attributes and always builds a
            // version 3 certificate, unlike the platform class, which encodes the version set in
            // the info.
            signed = new JcaX509v3CertificateBuilder(
                    new org.bouncycastle.asn1.x500.X500Name(((CertificateIssuerName) info.attributes.get(X509CertInfo.ISSUER)).name.name),
                    BigInteger.valueOf(((CertificateSerialNumber) info.attributes.get(X509CertInfo.SERIAL_NUMBER)).serial),
                    validity.notBefore, validity.notAfter,
                    new org.bouncycastle.asn1.x500.X500Name(((CertificateSubjectName) info.attributes.get(X509CertInfo.SUBJECT)).name.name),
                    ((CertificateX509Key) info.attributes.get(X509CertInfo.KEY)).key)
                    .build(new JcaContentSignerBuilder(algorithm).build(key));
        } catch (OperatorCreationException e) {
            throw new java.security.SignatureException(e);
        }
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        if (signed == null) throw new CertificateEncodingException("certificate not signed");
        try {
            return signed.getEncoded();
        } catch (java.io.IOException e) {
            throw new CertificateEncodingException(e);
        }
    }
}
