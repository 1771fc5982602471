package com.garlalio.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class NamedBundle extends ParcelableBase {
    public static final Parcelable.Creator<NamedBundle> CREATOR = new ParcelCreator(12);
    public final String name;
    public final Bundle extras;

    public NamedBundle(String name, Bundle extras) {
        name.getClass();
        extras.getClass();
        this.name = name;
        this.extras = extras;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.getClass();
        int startPos = ParcelWriter.beginHeader(20293, dest);
        ParcelWriter.writeString(dest, 1, this.name);
        ParcelWriter.writeBundle(dest, 2, this.extras);
        ParcelWriter.finishHeader(startPos, dest);
    }
}
