package com.garlalio.internal;

/** The elliptic curve field of key protos, with its wire numbers. */
public enum CurveKind {
    UNKNOWN_CURVE(0),
    NIST_P256(2),
    NIST_P384(3),
    NIST_P521(4),
    CURVE25519(5),
    UNRECOGNIZED(-1);

    public final int number;

    CurveKind(int number) {
        this.number = number;
    }
}
