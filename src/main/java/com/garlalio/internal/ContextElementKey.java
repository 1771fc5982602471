package com.garlalio.internal;

/**
 * The delegate of a {@link ComponentHolder} of any kind other than 1; kind tells its role.
 */
public final class ContextElementKey implements HolderDelegate {
    public final int kind;

    public ContextElementKey(int kind) {
        this.kind = kind;
    }
}
