/*
 * Rebuilds one of five parcelable types from a Parcel, picked by kind: createFromParcel reads the
 * fields with ParcelReader and passes them to that type's constructor, and newArray makes a typed
 * array for the same kind. Kinds other than 0, 5, 13, 17 and 19 fail with IllegalStateException in
 * both methods.
 */
package com.garlalio.internal;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** The CREATOR of several safe parcelables; {@code kind} selects which one it reads. */
public final class CreatorFactory implements Parcelable.Creator {
    private final int kind;

    public CreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        Object[] f;
        // Each case reads the values into an array whose element 0 no case uses; the casts show
        // that element 1 onward holds the fields in the order they are read.
        switch (kind) {
            case 0:
                f = ParcelReader.readObject(parcel, "IIU");
                return new BundleResult((int) f[1], (int) f[2], (Bundle) f[3]);
            case 5:
                f = ParcelReader.readObject(parcel, "LS");
                // The two fields come back as a string list and then a string, so the constructor
                // takes them in swapped order.
                return new AuthResult((String) f[2], (ArrayList) f[1]);
            case 13:
                f = ParcelReader.readObject(parcel, "SSSSZI");
                return new Credential2((String) f[1], (String) f[2], (String) f[3], (String) f[4], (boolean) f[5], (int) f[6]);
            case 17:
                f = ParcelReader.readObject(parcel, "Z");
                return new BooleanParcelable((boolean) f[1]);
            case 19:
                // Field 9 (a passkey payload) has no reader here and stays null.
                f = ParcelReader.readObject(parcel, "SSSSPSSS-", Uri.CREATOR);
                return new StreamDescriptor((String) f[1], (String) f[2], (String) f[3], (String) f[4], (Uri) f[5], (String) f[6],
                        (String) f[7], (String) f[8], null);
            default:
                throw new IllegalStateException("Unknown parcelable kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new BundleResult[size];
            case 5:
                return new AuthResult[size];
            case 13:
                return new Credential2[size];
            case 17:
                return new BooleanParcelable[size];
            case 19:
                return new StreamDescriptor[size];
            default:
                throw new IllegalStateException("Unknown parcelable kind " + kind);
        }
    }
}
