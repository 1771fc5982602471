/*
 * Lists ten purpose constants, AGREEMENT through ANY, with no fields or behavior.
 */
package com.garlalio.internal;

public enum CryptoPurpose {
    AGREEMENT,
    ENCRYPTION,
    DECRYPTION,
    KEYGEN,
    SIGNING,
    VERIFYING,
    AUTHENTICATION,
    VERIFICATION,
    PRF,
    ANY
}
