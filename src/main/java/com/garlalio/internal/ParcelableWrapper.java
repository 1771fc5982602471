/*
 * Parcelable with no fields of its own: writeToParcel writes only an object header and closes it
 * at once, and CREATOR comes from a shared ParcelCreator.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableWrapper extends ParcelableBase {
    public static final Parcelable.Creator<ParcelableWrapper> CREATOR = new ParcelCreator(6);

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int beginObjectHeader = ParcelWriter.beginHeader(20293, dest);
        ParcelWriter.finishHeader(beginObjectHeader, dest);
    }
}
