/*
 * Matches ints equal to one stored char; for example, target 'a' accepts 97 and rejects 65.
 */
package com.garlalio.internal;

import java.util.function.IntPredicate;

public final class CharMatchPredicate implements IntPredicate {
    public final char target;

    public CharMatchPredicate(char target) {
        this.target = target;
    }

    @Override
    public boolean test(int i) {
        return i == this.target;
    }
}
