/*
 * Holds one shared SimpleArrayMap created with zero initial capacity.
 */
package com.garlalio.internal;

import androidx.collection.SimpleArrayMap;

public abstract class EmptyHolder3 {
    public static final SimpleArrayMap EMPTY = new SimpleArrayMap(0);
}
