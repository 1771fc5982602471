/*
 * Holds a zero constant; the static initializer also takes the libcore.io.Memory class literal.
 */
package com.garlalio.internal;

import libcore.io.Memory;

public abstract class MemoryUtil {
    public static final int ZERO;

    static {
        ZERO = 0;
        Class<Memory> memoryClass = Memory.class;
    }
}
