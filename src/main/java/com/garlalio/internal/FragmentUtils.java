package com.garlalio.internal;

public abstract class FragmentUtils {

    public static final FragmentPolicy EMPTY = FragmentPolicy.DEFAULT;

    /**
     * Walks from the fragment up through its parents. Null input returns at once, and the result
     * is always EMPTY.
     */
    public static FragmentPolicy dispatchPendingDestroy(FragmentRecord fragment) {
        // walk up through the parent chain
        for (; fragment != null; fragment = fragment.parent) {
            // Only fragments that have a host and are added get checked.
            if (fragment.host != null && fragment.added) {
                fragment.checkAttached();
            }
        }
        return EMPTY;
    }

    public static void logIfDebug(OwnedRuntimeException offender) {
        // Logging happens only when level 3 is enabled.
        if (FeatureBase.isLoggingEnabled(3)) {
            offender.fragment.getClass();
        }
    }

    public static final void warnFragmentReuse(FragmentRecord fragment, String previousWho) {
        // Throws NullPointerException on a null previous id before any violation is built.
        previousWho.getClass();
        OwnedRuntimeException violation = new OwnedRuntimeException(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousWho);
        logIfDebug(violation);
        FragmentPolicy policy = dispatchPendingDestroy(fragment);
        policy.getClass();
    }

}
