package com.garlalio.internal;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A sorted map for few entries: the first CAPACITY entries stay in entryList in key order, the
 * rest overflow into entryMap. Frozen once made immutable.
 */
public final class MixedEntryMap {
    public static final int CAPACITY = 16;
    public final ArrayList entryList = new ArrayList();
    public final TreeMap entryMap = new TreeMap();
    public boolean immutable;

    public void checkMutable() {
        if (this.immutable) {
            ErrorThrower.throwUnsupported();
        }
    }

    /** Removes the list entry at index and refills the list from the front of the overflow. */
    public Object removeEntryAt(int index) {
        checkMutable();
        Object value = ((Map.Entry) this.entryList.remove(index)).getValue();
        if (!this.entryMap.isEmpty()) {
            Iterator it = this.entryMap.entrySet().iterator();
            Map.Entry first = (Map.Entry) it.next();
            this.entryList.add(new AbstractMap.SimpleEntry(first.getKey(), first.getValue()));
            it.remove();
        }
        return value;
    }
}
