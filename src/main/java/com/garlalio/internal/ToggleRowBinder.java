package com.garlalio.internal;

/**
 * A toggle row's binding state: its owner raises suppressCallbacks while it sets the switch from
 * code, so ToggleListener kind 6 does not report that change as a user toggle.
 */
public final class ToggleRowBinder {
    public boolean suppressCallbacks;
}
