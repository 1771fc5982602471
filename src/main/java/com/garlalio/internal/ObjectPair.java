/*
 * Pairs two values with value-based equals and hashCode and a "(first, second)" text form. A pair
 * serializes only if both of its contents can be serialized.
 */
package com.garlalio.internal;

import java.io.Serializable;

/**
 * A generic pair of two objects.
 */
public final class ObjectPair<A, B> implements Serializable {

    public final A first;

    public final B second;

    public ObjectPair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        // The same instance is equal at once; otherwise both components are compared with
        // ObjectEquality.areEqual.
        if (this != other) {
            if (other instanceof ObjectPair) {
                if (ObjectEquality.areEqual(this.first, ((ObjectPair) other).first) && ObjectEquality.areEqual(this.second, ((ObjectPair) other).second)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int hashCode = 0;
        int i;
        // A null component counts as 0: components hashing to 3 and 5 give 3 * 31 + 5 = 98, and a
        // pair of nulls gives 0.
        Object obj = this.first;
        if (obj != null) {
            i = obj.hashCode();
        } else {
            i = 0;
        }
        obj = this.second;
        if (obj != null) {
            hashCode = obj.hashCode();
        }
        return (i * 31) + hashCode;
    }

    @Override
    public final String toString() {
        // String concatenation prints a null component as "null", for example "(a, null)".
        return "(" + this.first + ", " + this.second + ")";
    }
}
