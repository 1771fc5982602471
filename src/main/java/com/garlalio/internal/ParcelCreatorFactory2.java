/*
 * Reads only kind 27: any other kind throws in createFromParcel, while newArray returns
 * EmptyParcelable2 arrays whatever the kind.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** The CREATOR of {@link EmptyParcelable2} (kind 27). */
public final class ParcelCreatorFactory2 implements Parcelable.Creator {
    private final int kind;

    public ParcelCreatorFactory2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        if (kind != 27) {
            throw new IllegalStateException("Unknown parcelable kind " + kind);
        }
        // An empty type string reads no fields but consumes the whole object section, checking its
        // header and size.
        ParcelReader.readObject(parcel, "");
        return new EmptyParcelable2();
    }

    @Override
    public Object[] newArray(int size) {
        return new EmptyParcelable2[size];
    }
}
