package com.garlalio.internal;

public abstract class ClosedStates {
    /** Held by an intercepted continuation while a cancellable continuation claims it for reuse. */
    public static final OutputPrefixType CLAIMED = new OutputPrefixType("REUSABLE_CLAIMED");
}
