/*
 * Holds three BigIntegers together with curve parameters. Equality and hashing use base, exponent
 * and modulus but ignore the curve.
 */
package com.garlalio.internal;

import java.math.BigInteger;

public final class CurveKey {
    public final CurveParams curve;
    public final BigInteger modulus;
    
    public final BigInteger base;
    public final BigInteger exponent;

 public CurveKey(BigInteger base, BigInteger exponent, BigInteger modulus, CurveParams curve) {
        this.modulus = modulus;
        this.base = base;
        this.exponent = exponent;
        this.curve = curve;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof CurveKey) {
            CurveKey curveKey = (CurveKey) o;
            // Keys with equal numbers but different curve objects compare equal, which matches
            // hashCode.
            if (curveKey.base.equals(this.base) && curveKey.exponent.equals(this.exponent) && curveKey.modulus.equals(this.modulus)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // With XOR, keys whose base and exponent are swapped get the same hash even though they
        // are not equal.
        return (this.base.hashCode() ^ this.exponent.hashCode()) ^ this.modulus.hashCode();
    }
}
