/*
 * Chooses a delegate from the kind number at construction and keeps both the kind and the
 * delegate.
 */
package com.garlalio.internal;

import java.util.concurrent.ConcurrentHashMap;

public final class ComponentHolder {
    public final int kind;
    public final HolderDelegate delegate;

    public ComponentHolder(int kind) {
        this.kind = kind;
        // Kind 1 gets a PrimaryDelegate, and kind 0 and every other value get the default
        // ContextElementKey.
        this.delegate = switch (kind) {
            case 1 -> new PrimaryDelegate();
            default -> new ContextElementKey(18);
        };
        switch (kind) {
            case 0 -> {
                new ConcurrentHashMap();
            }
            case 1 -> {
                new ConcurrentHashMap();
                new ThreadLocal();
                new DelegateState();
            }
            default -> {
                new ConcurrentHashMap();
            }
        }
    }
}
