/*
 * Binder interface object for a 25-byte certificate: subclasses supply the bytes, and the
 * constructor caches their array hash. equals compares cached hashes first and only then the byte
 * arrays, and hashCode returns the cached hash. onTransact serves remote callers either the bytes
 * wrapped in a binder or the hash.
 */
package com.garlalio.internal;

import android.os.IInterface;
import android.os.Parcel;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Binder-backed certificate data of 25 bytes, identified by the hash of those bytes and compared
 * by the bytes returned from {@link #getCertificateBytes()}.
 */
public abstract class CertificateData extends ConfigHolderBase implements IInterface {

  public final int certHash;

  public CertificateData(byte[] bytes) {
    super("com.google.android.gms.common.internal.ICertData", 3);
    // The hash comes from the constructor bytes, so getCertificateBytes must return the same
    // content or equals and hashCode disagree.
    Preconditions2.checkArgument(bytes.length == 25);
    this.certHash = Arrays.hashCode(bytes);
  }

  public static byte[] stringToBytes(String str) {
    try {
      // ISO-8859-1 is a charset every JVM must provide, so the catch is unreachable and surfaces
      // as an AssertionError.
      return str.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException e) {

      throw new AssertionError(e);
    }
  }

  public abstract byte[] getCertificateBytes();

  @Override
  public final boolean equals(Object other) {
    if (other instanceof CertificateData) {

      CertificateData certData = (CertificateData) other;

      if (certData.certHash != certHash) {
        return false;
      }

      byte[] certBytes = certData.getCertificateBytes();
      CertBytesHolder wrappedValue = new CertBytesHolder(certBytes);
      return Arrays.equals(getCertificateBytes(), (byte[]) wrappedValue.value);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return certHash;
  }

  // Transaction 1 returns the certificate bytes as a binder, transaction 2 returns the hash.
  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply) {
    byte[] certBytes;
    // Unknown transaction codes return false.
    switch (code) {
      case 1:
        certBytes = getCertificateBytes();
        CertBytesHolder binder = new CertBytesHolder(certBytes);
        reply.writeNoException();
        reply.writeStrongBinder(binder);
        return true;
      case 2:
        reply.writeNoException();
        reply.writeInt(certHash);
        return true;
      default:
        return false;
    }
  }
}
