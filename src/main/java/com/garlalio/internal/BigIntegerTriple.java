/*
 * Holds three mutable BigInteger values and compares them by value, where equals and hashCode both
 * use all three, and only the third may safely be null.
 */
package com.garlalio.internal;

import java.math.BigInteger;

public final class BigIntegerTriple {
    public BigInteger first;
    public BigInteger second;
    public BigInteger third;

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof BigIntegerTriple)) {
            return false;
        }
        BigIntegerTriple that = (BigIntegerTriple) object;
        boolean third = true;
        // The third is checked first, null-safely, and a mismatch there returns false without
        // reading the others; a null first or second throws NullPointerException.
        if (this.third != null ? this.third.equals(that.third) : that.third == null) {
            if (!that.second.equals(this.second) || !that.first.equals(this.first)) {
                return false;
            }
            return third;
        }
        third = false;
        return third;
    }

    @Override
    public final int hashCode() {
        // Combines the three hashes by XOR, with a null third counting as 0.
        int h = this.second.hashCode() ^ this.first.hashCode();
        BigInteger value = this.third;
        return h ^ (value != null ? value.hashCode() : 0);
    }
}
