/*
 * Enumerates three point encoding choices, each with its declaration ordinal.
 */
package com.garlalio.internal;

public enum EcPointEncoding {
    UNCOMPRESSED,
    COMPRESSED,
    DO_NOT_USE_CRUNCHY_UNCOMPRESSED
}
