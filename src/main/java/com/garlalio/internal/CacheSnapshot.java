/*
 * Holds a collection of values and two maps beside it; the constructor stores the given objects as
 * they are, so later changes to them show through these fields.
 */
package com.garlalio.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CacheSnapshot {
    public final Collection values;

    public final Map keyMap;

    public final Map indexMap;

    public CacheSnapshot(List values, HashMap keyMap, HashMap indexMap) {
        this.values = values;
        this.keyMap = keyMap;
        this.indexMap = indexMap;
    }
}
