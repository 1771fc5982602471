package com.garlalio.internal;

public final class ThrowableHelper {
    private ThrowableHelper() {}

    /** Records suppressed on target; a throwable is never added to itself. */
    public static void attachSuppressed(Throwable target, Throwable suppressed) {
        if (target != suppressed) {
            target.addSuppressed(suppressed);
        }
    }
}
