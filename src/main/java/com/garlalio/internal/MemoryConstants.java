/*
 * Holds DEFAULT_VALUE, set to zero when the class is initialized.
 */
package com.garlalio.internal;

import libcore.io.Memory;

public abstract class MemoryConstants {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        Class<Memory> memoryClass = Memory.class;
    }
}
