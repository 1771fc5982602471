package com.garlalio.internal;

import java.util.WeakHashMap;

/**
 * Holds only a constant; the static block runs once, when the class is first loaded.
 */
public abstract class ThreadLocalHolder {
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
        // Created for their side effects only; neither instance is kept.
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }
}
