/*
 * Parcelable holding two lists, each written as its own numbered field inside one header-framed
 * block, and recreated through ParcelCreatorFactory kind 10.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ParcelableLists extends ParcelableBase {

    public static final Parcelable.Creator<ParcelableLists> CREATOR = new ParcelCreatorFactory(10);

    public final List firstList;

    public final List secondList;

    public ParcelableLists(ArrayList firstList, ArrayList secondList) {
        // Null arguments become empty ArrayLists, so neither field is ever null and writeToParcel
        // always has a list to write.
        this.firstList = firstList == null ? new ArrayList<>() : firstList;
        this.secondList = secondList == null ? new ArrayList<>() : secondList;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int pos = ParcelWriter.beginHeader(20293, out);
        ParcelWriter.writeList(out, firstList, 1);
        ParcelWriter.writeList(out, secondList, 2);
        ParcelWriter.finishHeader(pos, out);
    }
}
