/*
 * Wraps one boolean so it can be sent through an Android Parcel, where it is written as field 1
 * inside a framed header block.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanParcelable2 extends ParcelableBase {
    public static final Parcelable.Creator<BooleanParcelable2> CREATOR;
    public final boolean value;

    static {
        CREATOR = new ParcelCreator(8);
    }

    public BooleanParcelable2(boolean value) {
        super();
        this.value = value;
    }

    @Override  // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.getClass();
        int start = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeHeader(parcel, 1, 4);
        // The boolean goes into the parcel as an int: 1 for true, 0 for false.
        parcel.writeInt(this.value ? 1 : 0);
        // finishHeader takes the start offset that beginHeader returned, so these two calls must
        // stay paired.
        ParcelWriter.finishHeader(start, parcel);
    }
}
