/*
 * A parcelable with no fields of its own: writeToParcel only opens and closes a ParcelWriter
 * header, and CREATOR comes from ParcelCreatorFactory.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableResult extends ParcelableBase
{
    public static final Parcelable.Creator<ParcelableResult> CREATOR = new ParcelCreatorFactory(26);

    @Override
    public void writeToParcel(final Parcel dest, final int n) {
        ParcelWriter.finishHeader(ParcelWriter.beginHeader(20293, dest), dest);
    }
}
