/*
 * Supplies an RSA private key and an X.509 certificate used as an ADB identity. The `Context`
 * constructor reads both from an `AtomicFile` in the no-backup directory. The file holds an int
 * length followed by PKCS#8 key bytes, then an int length followed by the encoded certificate. If
 * the file does not exist, it generates a 2048-bit key pair and a self-signed certificate and
 * writes them in that format. Both paths then decode the bytes into the public fields.
 */
package com.garlalio.internal;

import android.content.Context;
import android.sun.security.x509.AlgorithmId;
import android.sun.security.x509.CertificateAlgorithmId;
import android.sun.security.x509.CertificateIssuerName;
import android.sun.security.x509.CertificateSerialNumber;
import android.sun.security.x509.CertificateSubjectName;
import android.sun.security.x509.CertificateValidity;
import android.sun.security.x509.CertificateVersion;
import android.sun.security.x509.CertificateX509Key;
import android.sun.security.x509.X500Name;
import android.sun.security.x509.X509CertImpl;
import android.sun.security.x509.X509CertInfo;
import android.util.AtomicFile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

public final class TlsConfig {

    public final PrivateKey privateKey;

    public final Certificate certificate;

    public TlsConfig(PrivateKey privateKey, Certificate certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    /**
     * A malformed file raises `IOException`; only a missing file leads to generating a new
     * identity.
     */
    public TlsConfig(Context context)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, CertificateException, InvalidKeySpecException {
        byte[] privateKeyBin = null;
        byte[] certificateBin = null;

        AtomicFile f = new AtomicFile(new File(context.getNoBackupFilesDir(), "launcher-adb.identity"));
        try (DataInputStream input = new DataInputStream(f.openRead())) {
            int binLen = input.readInt();
            // Each length must lie in 1..16384 before the buffer is allocated; a file shorter than
            // the stated length fails in `readFully` with an end-of-file error.
            if (binLen < 1 || binLen > 16384) {
                throw new IOException("Invalid ADB identity");
            }
            privateKeyBin = new byte[binLen];
            input.readFully(privateKeyBin);

            binLen = input.readInt();
            if (binLen < 1 || binLen > 16384) {
                throw new IOException("Invalid ADB identity");
            }
            certificateBin = new byte[binLen];
            input.readFully(certificateBin);
        } catch (FileNotFoundException ignored) {
        }

        // The read either fills both arrays or throws, so null here means the file did not exist.
        if (privateKeyBin == null) {
            final KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
            keygen.initialize(2048);
            final KeyPair pair = keygen.generateKeyPair();
            // The same name serves as subject and issuer, making the certificate self-signed.
            final X500Name owner = new X500Name("CN=CarView Launcher");

            final X509CertInfo certInfo = new X509CertInfo();
            certInfo.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
            // Masking clears the sign bit, so the serial number is never negative.
            certInfo.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(new SecureRandom().nextInt() & 0x7fffffff));
            certInfo.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA256withRSA")));
            certInfo.set(X509CertInfo.SUBJECT, new CertificateSubjectName(owner));
            certInfo.set(X509CertInfo.ISSUER, new CertificateIssuerName(owner));
            certInfo.set(X509CertInfo.KEY, new CertificateX509Key(pair.getPublic()));
            long now = System.currentTimeMillis();
            // Validity begins one day (86,400,000 ms) before now and ends ten 365-day years (10 ×
            // 31,536,000,000 ms) after now; the product fits easily in a long.
            certInfo.set(X509CertInfo.VALIDITY, new CertificateValidity(
                    new Date(now - 86400000L),
                    new Date(now + 10 * 31536000000L)));

            final X509CertImpl cert = new X509CertImpl(certInfo);
            cert.sign(pair.getPrivate(), "SHA256withRSA");

            privateKeyBin = pair.getPrivate().getEncoded();
            certificateBin = cert.getEncoded();

            // `AtomicFile` commits the data only in `finishWrite`; `failWrite` discards the
            // partial write, so a failed save leaves no half-written identity before the exception
            // is rethrown.
            FileOutputStream output = f.startWrite();
            try {
                DataOutputStream writer = new DataOutputStream(output);
                writer.writeInt(privateKeyBin.length);
                writer.write(privateKeyBin);
                writer.writeInt(certificateBin.length);
                writer.write(certificateBin);
                writer.flush();

                f.finishWrite(output);
            } catch (Exception e) {
                f.failWrite(output);
                throw e;
            }
        }

        // The key bytes are decoded as PKCS#8 RSA and then overwritten with zeros, so the raw key
        // does not linger in this array.
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyBin));
        Arrays.fill(privateKeyBin, (byte) 0);
        certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificateBin));
    }
}
