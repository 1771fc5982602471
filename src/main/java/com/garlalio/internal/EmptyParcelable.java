/*
 * Parcels an object that carries no data; instances are created through a shared ParcelCreator.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable without fields; it writes only an empty header.
 */
public final class EmptyParcelable extends ParcelableBase {
    public static final Parcelable.Creator<EmptyParcelable> CREATOR = new ParcelCreator(26);

    @Override
    public final void writeToParcel(Parcel dest, int i2) {
        // Throws NullPointerException for a null parcel before anything is written.
        dest.getClass();
        int header = ParcelWriter.beginHeader(20293, dest);
        // Opening and at once closing the header leaves a record with no fields in it.
        ParcelWriter.finishHeader(header, dest);
    }

}
