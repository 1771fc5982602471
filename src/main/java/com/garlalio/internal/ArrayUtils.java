package com.garlalio.internal;

import java.util.Arrays;

/** Array helpers; System.arraycopy and Arrays do the work. */
public final class ArrayUtils {
    private ArrayUtils() {}

    /** Copies src[start, end) to dst from destOffset on; overlapping ranges are handled. */
    public static void shiftElements(int destOffset, int start, int end, Object[] src, Object[] dst) {
        System.arraycopy(src, start, dst, destOffset, end - start);
    }

    /** Copies src[start, end) to dst from destOffset on; overlapping ranges are handled. */
    public static void copyIntsInto(int[] src, int[] dst, int destOffset, int start, int end) {
        System.arraycopy(src, start, dst, destOffset, end - start);
    }

    /** Whether array holds an element equal to element (null matches null). */
    public static boolean cmpBaseUnitOrVTable(Object[] array, Object element) {
        return Arrays.asList(array).contains(element);
    }
}
