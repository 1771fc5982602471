package com.garlalio.internal;

/** The NIST curves of the HPKE and ECIES KEMs; RecaptchaHandler maps them by ordinal. */
public enum CurveType {
    NIST_P256,
    NIST_P384,
    NIST_P521
}
