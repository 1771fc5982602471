/*
 * Abstract base over ByteString2 that sets the inherited hash field to zero when constructed.
 */
package com.garlalio.internal;

public abstract class AbstractBase extends ByteString2 {
    public AbstractBase() {
        hash = 0;
    }
}
