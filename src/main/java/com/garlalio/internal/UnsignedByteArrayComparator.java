/*
 * Orders byte arrays lexicographically with each byte read as 0 to 255. It returns the difference
 * at the first index where the arrays differ; otherwise the shorter array sorts first.
 */
package com.garlalio.internal;

import java.util.Comparator;

public enum UnsignedByteArrayComparator implements Comparator {
    INSTANCE;

    @Override
    public int compare(Object left, Object right) {
        byte[] leftArray = (byte[]) left;
        byte[] rightArray = (byte[]) right;
        for (int i = 0; i < Math.min(leftArray.length, rightArray.length); i++) {
            // Masking makes 0x80 (signed -128) into 128, so it sorts after 0x7F (127). For [1,2]
            // against [1,2,3], the length step returns -1.
            int leftUnsigned = leftArray[i] & 0xff;
            int rightUnsigned = rightArray[i] & 0xff;
            if (leftUnsigned != rightUnsigned) {
                return leftUnsigned - rightUnsigned;
            }
        }
        return leftArray.length - rightArray.length;
    }

    @Override
    public String toString() {
        return "UnsignedBytes.lexicographicalComparator() (pure Java version)";
    }
}
