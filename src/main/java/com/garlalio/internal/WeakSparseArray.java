/*
 * Maps long keys to WeakReference values. put overwrites a present key, reuses a deleted slot at
 * the insertion point, or shifts entries right to insert, compacting deleted slots first when full
 * and growing the arrays only if still full. toString compacts before printing, so even reading
 * the text changes the arrays and size. clone copies both arrays so that later changes to the copy
 * or the original stay separate.
 */
package com.garlalio.internal;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Sorted map from long keys to values, held in parallel arrays over [0, size). A slot whose value
 * is AndroidUtil.LOCK counts as deleted. gcPending marks that such slots may exist, and they are
 * compacted away only when needed. keys must stay ascending for binary search to work.
 */
public final class WeakSparseArray implements Cloneable {
    public boolean gcPending;
    public long[] keys;
    public Object[] values;
    /**
     * Count of used slots, including tombstoned ones until compaction. Indices from size up to the
     * array length are spare capacity.
     */
    public int size;

    public final void put(long key, WeakReference value) {
        Object tombstone = AndroidUtil.LOCK;
        // binarySearch returns the index on a hit, or minus the insertion point minus one on a
        // miss, and ~i turns that back into the insertion point. For example, keys [3, 9] searched
        // for 5 give -2, so i2 is 1.
        int i = Arrays.binarySearch(this.keys, 0, this.size, key);
        if (i >= 0) {
            // A present key is overwritten in place without shifting, which also revives it if its
            // slot held the tombstone.
            this.values[i] = value;
            return;
        }
        int i2 = ~i;
        // A deleted slot at the insertion point can take the new key without breaking order. For
        // example, keys [3, 7 (deleted), 9] and key 5 give insertion point 1, so key 5 reuses
        // index 1.
        if (i2 < this.size && this.values[i2] == tombstone) {
            this.keys[i2] = key;
            this.values[i2] = value;
            return;
        }
        if (this.gcPending && this.size >= this.keys.length) {
            // drop removed entries before deciding to grow
            int n = this.size;
            long[] keyArray = this.keys;
            Object[] valueArray = this.values;
            int o = 0;
            for (int j = 0; j < n; j++) {
                Object val = valueArray[j];
                if (val != tombstone) {
                    if (j != o) {
                        keyArray[o] = keyArray[j];
                        valueArray[o] = val;
                        valueArray[j] = null;
                    }
                    o++;
                }
            }
            this.gcPending = false;
            this.size = o;
            // Compaction moved entries, so the earlier insertion point is stale and the key is
            // searched again.
            i2 = ~Arrays.binarySearch(this.keys, 0, this.size, key);
        }
        if (this.size >= this.keys.length) {
            // smallest capacity of the form ((1 << shift) - 12) / 8 that holds one more entry
            int bytes = (this.size + 1) * 8;
            for (int shift = 4; shift < 32; shift++) {
                int candidate = (1 << shift) - 12;
                if (bytes <= candidate) {
                    bytes = candidate;
                    break;
                }
            }
            // For example, at size 5, bytes is 48 and the first fitting candidate is 52 (shift 6),
            // giving capacity 6. At size 10, bytes is 88 and the candidate is 116 (shift 7),
            // giving capacity 14.
            int n = bytes / 8;
            this.keys = Arrays.copyOf(this.keys, n);
            this.values = Arrays.copyOf(this.values, n);
        }
        // Entries from i2 to size - 1 move one slot right to open the gap: keys through arraycopy,
        // values through ArrayUtils.shiftElements over the same range.
        int tail = this.size - i2;
        if (tail != 0) {
            long[] keyArray = this.keys;
            System.arraycopy(keyArray, i2, keyArray, i2 + 1, tail);
            ArrayUtils.shiftElements(i2 + 1, i2, this.size, this.values, this.values);
        }
        this.keys[i2] = key;
        this.values[i2] = value;
        this.size++;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so both arrays are cloned here. The WeakReference
        // objects themselves stay shared between the copy and the original.
        Object clone = super.clone();
        WeakSparseArray clone2 = (WeakSparseArray) clone;
        clone2.keys = this.keys.clone();
        clone2.values = this.values.clone();
        return clone2;
    }

    @Override
    public final String toString() {
        // Tombstones are compacted first, so afterwards indices 0 to size - 1 hold only live
        // entries, and every key and value read below is checked against size.
        Object tombstone = AndroidUtil.LOCK;
        if (this.gcPending) {
            int n = this.size;
            long[] keyArray = this.keys;
            Object[] valueArray = this.values;
            int o = 0;
            for (int j = 0; j < n; j++) {
                Object val = valueArray[j];
                if (val != tombstone) {
                    if (j != o) {
                        keyArray[o] = keyArray[j];
                        valueArray[o] = val;
                        valueArray[j] = null;
                    }
                    o++;
                }
            }
            this.gcPending = false;
            this.size = o;
        }
        if (this.size <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        int limit = this.size;
        int i = 0;
        while (i < limit) {
            if (i > 0) {
                buffer.append(", ");
            }
            int i2 = this.size;
            if (i < 0 || i >= i2) {
                ErrorThrower.throwIllegalValue(MathUtil.appendInt(i, "Expected index to be within 0..size()-1, but was "));
                return null;
            }
            if (this.gcPending) {
                long[] keyArray = this.keys;
                Object[] valueArray = this.values;
                int o = 0;
                for (int j = 0; j < i2; j++) {
                    Object val = valueArray[j];
                    if (val != tombstone) {
                        if (j != o) {
                            keyArray[o] = keyArray[j];
                            valueArray[o] = val;
                            valueArray[j] = null;
                        }
                        o++;
                    }
                }
                this.gcPending = false;
                this.size = o;
            }
            // Keys print as decimal longs, and values go through StringBuilder.append(Object), so
            // a null prints as null and a WeakReference prints its own toString rather than its
            // referent.
            buffer.append(this.keys[i]);
            buffer.append('=');
            int i3 = this.size;
            if (i < 0 || i >= i3) {
                ErrorThrower.throwIllegalValue(MathUtil.appendInt(i, "Expected index to be within 0..size()-1, but was "));
                return null;
            }
            if (this.gcPending) {
                long[] keyArray = this.keys;
                Object[] valueArray = this.values;
                int o = 0;
                for (int j = 0; j < i3; j++) {
                    Object val = valueArray[j];
                    if (val != tombstone) {
                        if (j != o) {
                            keyArray[o] = keyArray[j];
                            valueArray[o] = val;
                            valueArray[j] = null;
                        }
                        o++;
                    }
                }
                this.gcPending = false;
                this.size = o;
            }
            Object valueAt = this.values[i];
            if (valueAt != buffer) {
                buffer.append(valueAt);
            } else {
                buffer.append("(this Map)");
            }
            i++;
        }
        buffer.append('}');
        return buffer.toString();
    }
}
