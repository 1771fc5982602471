package com.garlalio.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes safe-parcelable fields: each field is a header (id in the low 16 bits, size in the high
 * 16 bits, or 0xFFFF there and the size in a following int) and its data. An object is a section
 * with the id 20293 that holds its fields.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Starts a section of unknown size; returns the position that finishHeader needs. */
    public static int beginHeader(int id, Parcel parcel) {
        parcel.writeInt(id | 0xFFFF0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Back-patches the size of the section begun at {@code start}. */
    public static void finishHeader(int start, Parcel parcel) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(id | 0xFFFF0000);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    /** A null value writes no field, so the reader keeps its default. */
    public static void writeString(Parcel parcel, int id, String value) {
        if (value != null) {
            int start = beginHeader(id, parcel);
            parcel.writeString(value);
            finishHeader(start, parcel);
        }
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value) {
        if (value != null) {
            int start = beginHeader(id, parcel);
            parcel.writeBundle(value);
            finishHeader(start, parcel);
        }
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value != null) {
            int start = beginHeader(id, parcel);
            value.writeToParcel(parcel, flags);
            finishHeader(start, parcel);
        }
    }

    /** A binder argument: a presence flag, then the object. */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    /** A list of any values that {@link Parcel#writeList} takes. */
    public static void writeList(Parcel parcel, List value, int id) {
        if (value != null) {
            int start = beginHeader(id, parcel);
            parcel.writeList(value);
            finishHeader(start, parcel);
        }
    }

    /** The count, then each element: 0 for null, else its size and data. */
    public static void writeTypedArray(Parcel parcel, int id, Parcelable[] value, int flags) {
        if (value == null) {
            return;
        }
        int start = beginHeader(id, parcel);
        parcel.writeInt(value.length);
        for (Parcelable item : value) {
            if (item == null) {
                parcel.writeInt(0);
                continue;
            }
            int sizePosition = parcel.dataPosition();
            parcel.writeInt(1);
            int itemStart = parcel.dataPosition();
            item.writeToParcel(parcel, flags);
            int itemEnd = parcel.dataPosition();
            parcel.setDataPosition(sizePosition);
            parcel.writeInt(itemEnd - itemStart);
            parcel.setDataPosition(itemEnd);
        }
        finishHeader(start, parcel);
    }

    /** Lowercase hex, two digits per byte; stored keysets and key-check messages use it. */
    public static String encode(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
