package com.garlalio.internal;

/**
 * The state before the first read: any read result replaces it.
 */
public final class StateDefaults extends CodeHolder {
    public static final StateDefaults INITIAL = new StateDefaults();

    private StateDefaults() {
        super(-1);
    }
}
