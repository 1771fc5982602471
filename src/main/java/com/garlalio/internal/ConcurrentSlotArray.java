/*
 * Growable table of slots indexed by id, backed by an AtomicReferenceArray. A write past the end
 * replaces the array with a larger copy; a read past the end returns null.
 */
package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ConcurrentSlotArray {
    /**
     * Volatile so readers see a replaced array. Each method reads it once into a local and works
     * on that one array.
     */
    private volatile AtomicReferenceArray<Object> array;

    public ConcurrentSlotArray(int size) {
        array = new AtomicReferenceArray<>(size);
    }

    public int size() {
        return array.length();
    }

    public Object get(int id) {
        AtomicReferenceArray<Object> a = array;
        return id < a.length() ? a.get(id) : null;
    }

    public void set(int id, SlotItem job) {
        AtomicReferenceArray<Object> curArray = array;
        int curSize = curArray.length();
        if (id < curSize) {
            curArray.set(id, job);
        } else {
            // Example: writing id 5 into 4 slots grows the array to max(6, 8) = 8 slots, while id
            // 20 grows it to 21.
            int newSize = Math.max(id + 1, curSize * 2);
            AtomicReferenceArray<Object> newArray = new AtomicReferenceArray<>(newSize);
            for (int i = 0; i < curSize; i++) {
                newArray.set(i, curArray.get(i));
            }
            newArray.set(id, job);
            array = newArray;
        }
    }
}
