package com.garlalio.internal;

import java.util.Arrays;

/**
 * Hands the first 25 bytes to the base class and keeps the full array.
 */
public final class FixedLengthBytes extends CertificateData {
  public final byte[] bytes;

  public FixedLengthBytes(byte[] bytes) {
    // An array shorter than 25 bytes reaches the base zero-padded. The full array is kept without
    // a copy.
    super(Arrays.copyOfRange(bytes, 0, 25));
    this.bytes = bytes;
  }

  @Override
  public final byte[] getCertificateBytes() {
    return bytes;
  }
}
