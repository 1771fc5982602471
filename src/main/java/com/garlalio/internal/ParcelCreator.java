/*
 * Parcelable.Creator whose kind picks both what createFromParcel builds and the array type
 * newArray makes. Kinds 1, 3, 6, 8, 12, 14, 24, 26 and 29 are handled, and any other kind throws
 * IllegalStateException in both methods. Kinds 1 and 3 pass the parcel to the type's own
 * constructor. The others read it through ParcelReader.readObject with a type string.
 */
package com.garlalio.internal;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** The CREATOR of several safe parcelables; {@code kind} selects which one it reads. */
public final class ParcelCreator implements Parcelable.Creator {
    private final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        Object[] f;
        switch (kind) {
            case 1:
                return new ActivityResult(parcel);
            case 3:
                return new StringAndTypedListParcel(parcel);
            case 6:
                // Kinds 6, 26 and 29 keep no fields, yet the parcel is still read with an empty
                // type string before the object is built.
                ParcelReader.readObject(parcel, "");
                return new ParcelableWrapper();
            case 8:
                // Fields come back from index 1 on, in the order of the type string, and are cast
                // to match: Z to boolean, S to String, U to Bundle.
                f = ParcelReader.readObject(parcel, "Z");
                return new BooleanParcelable2((boolean) f[1]);
            case 12:
                f = ParcelReader.readObject(parcel, "SU");
                return new NamedBundle((String) f[1], (Bundle) f[2]);
            case 14:
                f = ParcelReader.readObject(parcel, "U");
                return new BundleHolder((Bundle) f[1]);
            case 24:
                // The P field is read with the PendingIntent creator passed here.
                f = ParcelReader.readObject(parcel, "P", PendingIntent.CREATOR);
                return new PendingIntentResult((PendingIntent) f[1]);
            case 26:
                ParcelReader.readObject(parcel, "");
                return new EmptyParcelable();
            case 29:
                ParcelReader.readObject(parcel, "");
                return new SafeParcelable2();
            default:
                throw new IllegalStateException("Unknown parcelable kind " + kind);
        }
    }

    /**
     * Lists the same kinds as createFromParcel, so each array holds the type that kind creates.
     */
    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 1:
                return new ActivityResult[size];
            case 3:
                return new StringAndTypedListParcel[size];
            case 6:
                return new ParcelableWrapper[size];
            case 8:
                return new BooleanParcelable2[size];
            case 12:
                return new NamedBundle[size];
            case 14:
                return new BundleHolder[size];
            case 24:
                return new PendingIntentResult[size];
            case 26:
                return new EmptyParcelable[size];
            case 29:
                return new SafeParcelable2[size];
            default:
                throw new IllegalStateException("Unknown parcelable kind " + kind);
        }
    }
}
