/*
 * Reports a fragment reuse through strict-mode types. warnFragmentReuse builds a
 * FragmentReuseViolation, passes it to logIfDebug, and then gets a policy by walking up the
 * fragment's parent chain. Each step only reads values, and the policy returned is always LAX.
 */
package com.garlalio.internal;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.strictmode.FragmentReuseViolation;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;

public abstract class FragmentUtils {

    public static final FragmentStrictMode.Policy EMPTY = FragmentStrictMode.Policy.LAX;

    public static FragmentStrictMode.Policy dispatchPendingDestroy(Fragment fragment) {
        // walk up through the parent chain
        for (; fragment != null; fragment = fragment.getParentFragment()) {
            if (fragment.getHost() != null && fragment.isAdded()) {
                fragment.getParentFragmentManager();
            }
        }
        return EMPTY;
    }

    public static void logIfDebug(Violation offender) {
        if (FragmentManager.isLoggingEnabled(3)) {
            offender.getFragment().getClass();
        }
    }

    public static final void warnFragmentReuse(Fragment fragment, String previousWho) {
        // When previousWho is null, getClass throws NullPointerException before any violation is
        // created.
        previousWho.getClass();
        Violation violation = new FragmentReuseViolation(fragment, previousWho);
        logIfDebug(violation);
        FragmentStrictMode.Policy policy = dispatchPendingDestroy(fragment);
        policy.getClass();
    }

}
