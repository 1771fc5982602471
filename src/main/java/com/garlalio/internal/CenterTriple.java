package com.garlalio.internal;

/** The three finder-pattern centers of one symbol; the callers use it only as an array type. */
public final class CenterTriple {
}
