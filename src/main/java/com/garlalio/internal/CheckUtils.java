/*
 * Holds static index and range checks. Most delegate to Objects.checkIndex or checkFromToIndex,
 * which throw IndexOutOfBoundsException, while checkPositionIndex builds its own message. It also
 * reads a preference int and rebuilds a Parcelable from marshalled bytes.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.Objects;

/** Index and range checks (the JDK's Objects does the checking), plus small static helpers. */
public final class CheckUtils {
    private CheckUtils() {}

    public static void checkElementIndex(int index, int size) {
        Objects.checkIndex(index, size);
    }

    /** index may equal size: it names the position after the last element. */
    public static void checkPositionIndex(int index, int size) {
        // Example: index 3 with size 3 passes, while index 4 fails with "index (4) must not be
        // greater than size (3)".
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(positionIndexMessage(index, size, "index"));
        }
    }

    public static void checkPositionIndexes(int start, int end, int size) {
        Objects.checkFromToIndex(start, end, size);
    }

    public static void checkFromToIndex(int start, int end, int size) {
        Objects.checkFromToIndex(start, end, size);
    }

    public static void checkRangeBounds(int start, int end, int size) {
        Objects.checkFromToIndex(start, end, size);
    }

    public static void checkBounds(int start, int end, int size) {
        Objects.checkFromToIndex(start, end, size);
    }

    public static void checkPositionRange(int start, int end, int size) {
        Objects.checkFromToIndex(start, end, size);
    }

    public static String positionIndexMessage(int index, int size, String desc) {
        if (index < 0) {
            return desc + " (" + index + ") must not be negative";
        }
        // The size is checked only after a non-negative index, so index -1 with size -5 reports
        // the negative index.
        if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        return desc + " (" + index + ") must not be greater than size (" + size + ")";
    }

    public static int readInt(SharedPreferences prefs, String key) {
        // A missing key reads as 0, the same as a stored 0.
        return prefs.getInt(key, 0);
    }

    /** Reads a parcelable from the bytes of a marshalled Parcel. */
    public static <T> T deserialize(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // Rewinds after unmarshall so createFromParcel reads from the first byte.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // The parcel is recycled even when createFromParcel throws.
            parcel.recycle();
        }
    }
}
