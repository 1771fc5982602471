/*
 * Parcelable pair of lists, a string list and a list of TypedItem records.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class StringAndTypedListParcel implements Parcelable {
    public static final Parcelable.Creator<StringAndTypedListParcel> CREATOR = new ParcelCreator(3);
    public final ArrayList strings;
    public final ArrayList typedItems;

    public StringAndTypedListParcel(Parcel parcel) {
        strings = parcel.createStringArrayList();
        typedItems = parcel.createTypedArrayList(TypedItem.CREATOR);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Write order must match the constructor's read order, strings first, or the typed list
        // would be read from the wrong position.
        parcel.writeStringList(strings);
        parcel.writeTypedList(typedItems);
    }
}
