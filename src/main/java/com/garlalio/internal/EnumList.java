/*
 * Fixed list view over an enum array, which indexes by ordinal instead of scanning. The array must
 * hold constants in ordinal order: contains, indexOf and lastIndexOf look up values[ordinal] and
 * compare by identity.
 */
package com.garlalio.internal;

import java.io.Serializable;

public final class EnumList extends CollectionSelf implements ObjectList, Serializable {
    public final Enum[] values;

    public EnumList(Enum[] values) {
        super(0);
        // Fails with NullPointerException at construction when the array is null.
        values.getClass();
        this.values = values;
    }

    @Override
    public final int size() {
        return this.values.length;
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Enum) {
            Enum value = (Enum) obj;
            int ordinal = value.ordinal();
            Enum[] enumArr = this.values;
            enumArr.getClass();
            // For constants A, B, C, contains(B) reads values[1] and checks it is B; an
            // out-of-range ordinal yields false.
            if (((ordinal < 0 || ordinal >= enumArr.length) ? null : enumArr[ordinal]) == value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object get(int i) {
        Enum[] enumArr = this.values;
        int length = enumArr.length;
        if (i >= 0 && i < length) {
            return enumArr[i];
        }
        // An out-of-range index is reported with both the index and the size.
        ErrorThrower.throwIndexOutOfBounds(MathUtil.concatMixed("index: ", i, length, ", size: "));
        return null;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum value = (Enum) obj;
        int ordinal = value.ordinal();
        Enum[] enumArr = this.values;
        enumArr.getClass();
        if (((ordinal < 0 || ordinal >= enumArr.length) ? null : enumArr[ordinal]) == value) {
            return ordinal;
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum value = (Enum) obj;
        int ordinal = value.ordinal();
        Enum[] enumArr = this.values;
        enumArr.getClass();
        // Gives the same answer as indexOf, since a constant can appear only at its own ordinal.
        if (((ordinal < 0 || ordinal >= enumArr.length) ? null : enumArr[ordinal]) == value) {
            return ordinal;
        }
        return -1;
    }
}
