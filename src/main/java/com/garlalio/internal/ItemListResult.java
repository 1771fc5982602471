/*
 * Parcelable result holding an integer status code and a list of items, written with a
 * header-framed layout: field 1 is the status, declared as four bytes for its single writeInt, and
 * field 2 is the list.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ItemListResult extends ParcelableBase {
    public static final Parcelable.Creator<ItemListResult> CREATOR = new ParcelCreatorFactory(3);
    public final int statusCode;
    public List items;

    public ItemListResult(int statusCode, List items) {
        this.statusCode = statusCode;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int iBeginHeader = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.statusCode);
        ParcelWriter.writeList(parcel, this.items, 2);
        ParcelWriter.finishHeader(iBeginHeader, parcel);
    }
}
