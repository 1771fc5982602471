/*
 * Builds a lookup table once, at class load, that maps enumeration ordinals to the case numbers
 * used by switch statements.
 */
package com.garlalio.internal;

public abstract class OrdinalMap {

    /** Maps the ordinals of a nine-constant enumeration to switch case numbers. */
    public static final int[] ordinals;

    static
    {
        // The table is sized from values, which must hold at least nine entries: an index past the
        // end throws ArrayIndexOutOfBoundsException, which the handlers below do not catch.
        final int[] values = MathUtil.copyPrefix(9);
        int[] iArr = new int[values.length];
        try {
            iArr[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[1] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            // Case numbers follow this table, not ordinal order: ordinal 6 maps to case 3, and
            // ordinals 2 through 5 shift up to cases 4 through 7.
            iArr[6] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            iArr[2] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            iArr[3] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            iArr[4] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            iArr[5] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            iArr[7] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            iArr[8] = 9;
        } catch (NoSuchFieldError e9) {
        }
        ordinals = iArr;
    }

}
