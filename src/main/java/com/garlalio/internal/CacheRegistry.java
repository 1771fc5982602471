/*
 * Pairs a caller-supplied listener with the shared default policy; the static lock and
 * insertion-ordered set belong to the class, not to any instance.
 */
package com.garlalio.internal;

import java.util.LinkedHashSet;

public final class CacheRegistry {
    public final ActivityResultFunction policy;
    public final Listener2 listener;
    public static final Object lock = new Object();
    public static final LinkedHashSet registered = new LinkedHashSet();

    public CacheRegistry(Listener2 listener) {
        DefaultPolicy defaultPolicy = DefaultPolicy.INSTANCE;
        this.policy = defaultPolicy;
        this.listener = listener;
    }
}
