package com.garlalio.internal;

import java.util.function.IntPredicate;

/** Accepts the code points a one-line label may show: every one but the control characters. */
public final class CodePointFilter implements IntPredicate {
    @Override
    public boolean test(int codePoint) {
        return !Character.isISOControl(codePoint);
    }
}
