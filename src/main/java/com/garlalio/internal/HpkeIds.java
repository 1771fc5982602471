package com.garlalio.internal;

/** HPKE KDF identifiers (RFC 9180, section 7.2), as the two big-endian bytes that go on the wire. */
public abstract class HpkeIds {
    public static final byte[] HKDF_SHA256 = {0, 1};
    public static final byte[] HKDF_SHA384 = {0, 2};
    public static final byte[] HKDF_SHA512 = {0, 3};
}
