package com.garlalio.internal;

import java.security.spec.EncodedKeySpec;

/** A key in its raw encoding, as Conscrypt's X-Wing key factory reads it. */
public final class RawKeySpec extends EncodedKeySpec {

    /** The first argument is not read (callers pass 0). */
    public RawKeySpec(int unused, byte[] encoded) {
        super(encoded);
    }

    @Override
    public String getFormat() {
        return "raw";
    }
}
