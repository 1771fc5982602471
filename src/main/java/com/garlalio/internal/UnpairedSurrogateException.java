/*
 * An IllegalArgumentException whose message MathUtil.concatMixed builds from fixed text and the
 * two constructor ints.
 */
package com.garlalio.internal;

public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int i, int i2) {
        super(MathUtil.concatMixed("Unpaired surrogate at index ", i, i2, " of "));
    }
}
