/*
 * Maps int keys to objects through two parallel arrays whose first size slots stay sorted by key,
 * so lookups use binary search. put does one of three things: it overwrites an existing key,
 * reuses a slot marked DELETED at the insertion point, or opens a gap after growing the arrays if
 * they are full. clone gives the copy its own key and value arrays, so later puts on either map
 * leave the other unaffected.
 */
package com.garlalio.internal;

import java.util.Arrays;

public final class IntObjectMap implements Cloneable {
    public int size;
    public int[] keys;
    public Object[] values;

    public IntObjectMap() {
        // Finds the smallest (1 << shift) - 12 that is at least 40: shift 4 gives 4 and shift 5
        // gives 20, then shift 6 gives 52, so each array gets 52 / 4 = 13 slots.
        int capacity;
        int shift = 4;
        while (true) {
            if (shift >= 32) {
                capacity = 40;
                break;
            }
            capacity = (1 << shift) - 12;
            if (40 <= capacity) {
                break;
            }
            shift++;
        }
        int length = capacity / 4;
        this.keys = new int[length];
        this.values = new Object[length];
    }

    public final void put(int key, Object value) {
        // Only the first size slots are searched. A miss returns the bitwise complement of the
        // insertion point.
        int index = Arrays.binarySearch(this.keys, 0, this.size, key);
        if (index < 0) {
            int insertAt = ~index;
            int oldSize = this.size;
            // A DELETED slot at the insertion point is reused in place. Its old key is the next
            // larger one, so order holds and size stays the same.
            if (insertAt >= oldSize || this.values[insertAt] != Preconditions.DELETED) {
                if (oldSize >= this.keys.length) {
                    // Growth uses the same formula as the constructor. With 13 full slots,
                    // capacity starts at 14 * 4 = 56; 52 is too small, so 116 is used, giving 116
                    // / 4 = 29 slots.
                    int capacity = (oldSize + 1) * 4;
                    int shift = 4;
                    while (true) {
                        if (shift >= 32) {
                            break;
                        }
                        int candidate = (1 << shift) - 12;
                        if (capacity <= candidate) {
                            capacity = candidate;
                            break;
                        }
                        shift++;
                    }
                    int newLength = capacity / 4;
                    this.keys = Arrays.copyOf(this.keys, newLength);
                    this.values = Arrays.copyOf(this.values, newLength);
                }
                int currentSize = this.size;
                // Appending at size needs no move; inserting before the end moves later keys and
                // values in both arrays.
                if (currentSize - insertAt != 0) {
                    int[] keyArray = this.keys;
                    int next = insertAt + 1;
                    ArrayUtils.copyIntsInto(keyArray, keyArray, next, insertAt, currentSize);
                    Object[] valueArray = this.values;
                    ArrayUtils.shiftElements(next, insertAt, this.size, valueArray, valueArray);
                }
                this.keys[insertAt] = key;
                this.values[insertAt] = value;
                this.size++;
                return;
            }
            this.keys[insertAt] = key;
            this.values[insertAt] = value;
            return;
        }
        // An existing key keeps its slot, so size and order are unchanged.
        this.values[index] = value;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        IntObjectMap intObjectMap = (IntObjectMap) super.clone();
        intObjectMap.keys = this.keys.clone();
        intObjectMap.values = this.values.clone();
        return intObjectMap;
    }

    @Override
    public final String toString() {
        if (this.size <= 0) {
            return "{}";
        }
        // The builder is presized at 28 characters per entry.
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.keys[i]);
            sb.append('=');
            Object obj = this.values[i];
            // A map stored as its own value prints as a label, which avoids endless recursion.
            if (obj != this) {
                sb.append(obj);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
