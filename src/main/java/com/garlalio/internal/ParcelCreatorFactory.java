/*
 * Turns a parcel into one of seven parcelable types, picked by the kind fixed at construction.
 * Each case calls ParcelReader.readObject with a type string and gets back an array where index n
 * holds field id n and index 0 stays empty. Fields the parcel lacks keep the defaults 0, false, 0L
 * or null, so the int casts never unbox null. newArray covers the same kinds, and any other kind
 * throws IllegalStateException in both methods.
 */
package com.garlalio.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** The CREATOR of several safe parcelables; {@code kind} selects which one it reads. */
public final class ParcelCreatorFactory implements Parcelable.Creator {
    private final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        Object[] f;
        switch (kind) {
            case 2:
                f = ParcelReader.readObject(parcel, "IIP", Intent.CREATOR);
                // Intent.CREATOR is the only creator, and the single P takes it; f[3] is null when
                // field 3 was not written.
                return new ActivityResultParcel((int) f[1], (int) f[2], (Intent) f[3]);
            case 3:
                f = ParcelReader.readObject(parcel, "IL");
                return new ItemListResult((int) f[1], (ArrayList) f[2]);
            case 7:
                f = ParcelReader.readObject(parcel, "IIIJJSSII");
                return new StatusRecord((int) f[1], (int) f[2], (int) f[3], (long) f[4], (long) f[5], (String) f[6], (String) f[7], (int) f[8], (int) f[9]);
            case 9:
                f = ParcelReader.readObject(parcel, "III");
                // Fields 2 and 3 travel as ints and are narrowed to short, keeping the low 16
                // bits: 70000 becomes 4464.
                return new VersionTriple((int) f[1], (short) (int) f[2], (short) (int) f[3]);
            case 10:
                f = ParcelReader.readObject(parcel, "LL");
                return new ParcelableLists((ArrayList) f[1], (ArrayList) f[2]);
            case 26:
                // The empty type string reads no fields, but it still checks the object header and
                // size and moves past the whole section.
                ParcelReader.readObject(parcel, "");
                return new ParcelableResult();
            case 28:
                f = ParcelReader.readObject(parcel, "SSZ");
                // When field 1 is absent only the flag is used; in the three-argument form field 2
                // may still be null.
                return f[1] == null ? new ParcelableValue((boolean) f[3]) : new ParcelableValue((String) f[1], (boolean) f[3], (String) f[2]);
            default:
                throw new IllegalStateException("Unknown parcelable kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 2:
                return new ActivityResultParcel[size];
            case 3:
                return new ItemListResult[size];
            case 7:
                return new StatusRecord[size];
            case 9:
                return new VersionTriple[size];
            case 10:
                return new ParcelableLists[size];
            case 26:
                return new ParcelableResult[size];
            case 28:
                return new ParcelableValue[size];
            default:
                throw new IllegalStateException("Unknown parcelable kind " + kind);
        }
    }
}
