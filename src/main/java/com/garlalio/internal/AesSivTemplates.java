package com.garlalio.internal;

/** Named AES-SIV parameters: AES256_SIV is a 64-byte key (two AES-256 keys) with the Tink prefix. */
public abstract class AesSivTemplates {
    public static final AesSivParameters INSECURE_TINK_TEMPLATE = new AesSivParameters(64, KeyMaterialType.SIV_TINK);
}
