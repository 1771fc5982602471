/*
 * Immutable value of three ints, equal only when all three fields match.
 */
package com.garlalio.internal;

public final class IntTriple {
    public final int first;
    public final int second;
    public final int third;

    public IntTriple(int i, int i2, int i3) {
        this.first = i;
        this.second = i2;
        this.third = i3;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof IntTriple) {
            IntTriple intTriple = (IntTriple) obj;
            if (this.first == intTriple.first && this.second == intTriple.second && this.third == intTriple.third) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Uses a 31-multiplier hash that is consistent with equals: (1, 2, 3) gives (1 * 31 + 2) *
        // 31 + 3 = 1026.
        return (((this.first * 31) + this.second) * 31) + this.third;
    }
}
