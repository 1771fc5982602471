/*
 * Returns index when 0 <= index < size; otherwise Objects.checkIndex throws
 * IndexOutOfBoundsException.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class IndexChecks {
    private IndexChecks() {}

    public static int checkElementIndex(int index, int size) {
        return Objects.checkIndex(index, size);
    }
}
