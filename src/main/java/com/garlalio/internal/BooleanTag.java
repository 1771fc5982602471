/*
 * Wraps one boolean as a ProtoMessage3 whose getSerializedSize returns
 * ProtoMessage3.tagType((byte) -32), the same value that drives ordering and hashing; equals
 * accepts only an object of exactly the BooleanTag class.
 */
package com.garlalio.internal;

import java.util.Arrays;

public final class BooleanTag extends ProtoMessage3 {
    public final boolean value;

    public BooleanTag(boolean z) {
        this.value = z;
    }

    @Override
    public final int compareTo(Object obj) {
        ProtoMessage3 tag = (ProtoMessage3) obj;
        int i = tag.getSerializedSize();
        int i2 = ProtoMessage3.tagType((byte) -32);
        // A tag whose getSerializedSize differs is ordered by the difference of the two values;
        // only an equal value falls through to compare the booleans.
        if (i2 != i) {
            return i2 - tag.getSerializedSize();
        }
        boolean z = this.value;
        boolean z2 = ((BooleanTag) tag).value;
        // False ranks 20 and true 21, so true against false gives 1, false against true gives -1,
        // and equal values give 0.
        return (true == z ? 21 : 20) - (true != z2 ? 20 : 21);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        Class<?> cls = obj.getClass();
        if (BooleanTag.class != cls) {
            return false;
        }
        return this.value == ((BooleanTag) obj).value;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(ProtoMessage3.tagType((byte) -32)), Boolean.valueOf(this.value)});
    }

    public final String toString() {
        return Boolean.toString(this.value);
    }

    @Override
    public final int getSerializedSize() {
        return ProtoMessage3.tagType((byte) -32);
    }
}
