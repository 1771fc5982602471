package com.garlalio.internal;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads what {@link ParcelWriter} writes: binder arguments, and safe-parcelable objects whose
 * fields are read by id, so unknown fields are skipped and missing ones keep their defaults.
 */
public final class ParcelReader {
    private ParcelReader() {
    }

    /** A binder argument: a presence flag, then the object. */
    public static Object readTyped(Parcel parcel, Parcelable.Creator creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void checkFullyRead(Parcel parcel) {
        int unread = parcel.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
        }
    }

    /**
     * Reads one object. {@code types} gives the type of field n at index n-1: I int, Z boolean,
     * J long, S String, B IBinder, U Bundle, L list, P Parcelable and A typed array (these two
     * take the next of {@code creators}), '-' ignored. Returns the values indexed by field id.
     */
    public static Object[] readObject(Parcel parcel, String types, Parcelable.Creator... creators) {
        Object[] fields = new Object[types.length() + 1];
        for (int i = 0; i < types.length(); i++) {
            char type = types.charAt(i);
            fields[i + 1] = type == 'I' ? (Object) 0 : type == 'Z' ? (Object) false : type == 'J' ? (Object) 0L : null;
        }
        int header = parcel.readInt();
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if ((header & 0xFFFF) != 20293) {
            throw new ParcelException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new ParcelException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        while (parcel.dataPosition() < end) {
            header = parcel.readInt();
            int id = header & 0xFFFF;
            size = readSize(parcel, header);
            int fieldStart = parcel.dataPosition();
            if (id >= 1 && id <= types.length()) {
                int creatorIndex = 0;
                for (int i = 0; i < id - 1; i++) {
                    if (types.charAt(i) == 'P' || types.charAt(i) == 'A') {
                        creatorIndex++;
                    }
                }
                fields[id] = readField(parcel, types.charAt(id - 1), creatorIndex < creators.length ? creators[creatorIndex] : null);
            }
            parcel.setDataPosition(fieldStart + size);
        }
        if (parcel.dataPosition() != end) {
            throw new ParcelException("Overread allowed size end=" + end, parcel);
        }
        return fields;
    }

    private static int readSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : parcel.readInt();
    }

    private static Object readField(Parcel parcel, char type, Parcelable.Creator creator) {
        switch (type) {
            case 'I':
                return parcel.readInt();
            case 'Z':
                return parcel.readInt() != 0;
            case 'J':
                return parcel.readLong();
            case 'S':
                return parcel.readString();
            case 'B':
                return parcel.readStrongBinder();
            case 'U':
                return parcel.readBundle(ParcelReader.class.getClassLoader());
            case 'L':
                return parcel.readArrayList(ParcelReader.class.getClassLoader());
            case 'P':
                return creator.createFromParcel(parcel);
            case 'A':
                Object[] items = creator.newArray(parcel.readInt());
                for (int i = 0; i < items.length; i++) {
                    int itemSize = parcel.readInt();
                    if (itemSize != 0) {
                        int itemStart = parcel.dataPosition();
                        items[i] = creator.createFromParcel(parcel);
                        parcel.setDataPosition(itemStart + itemSize);
                    }
                }
                return items;
            default:
                return null;
        }
    }
}
