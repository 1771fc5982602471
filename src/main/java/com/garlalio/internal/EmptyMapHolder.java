/*
 * Holds a single stateless instance, created once in the static initializer when the class loads
 * and exposed through INSTANCE.
 */
package com.garlalio.internal;

import java.util.Collections;
import java.util.Map;

public final class EmptyMapHolder {
    public static final EmptyMapHolder INSTANCE;

    static {
        EmptyMapHolder instance = new EmptyMapHolder();
        Map createdMap = Collections.EMPTY_MAP;
        INSTANCE = instance;
    }
}
