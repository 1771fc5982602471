/*
 * Carries two int codes and an optional Bundle across a Parcel, writing them as numbered fields
 * inside a header that finishHeader closes.
 */
package com.garlalio.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class BundleResult extends ParcelableBase {
    public static final Parcelable.Creator<BundleResult> CREATOR = new CreatorFactory(0);
    public final int code;
    public final int requestCode;
    public final Bundle extras;

    public BundleResult(int i, int i2, Bundle bundle) {
        this.code = i;
        this.requestCode = i2;
        this.extras = bundle;
    }

    @Override // com.garlalio.internal.ParcelableBase, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // Field numbers 1 to 3 tag each value, and finishHeader gets the offset from beginHeader
        // last so the header spans every field written between them.
        int headerStart = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.requestCode);
        ParcelWriter.writeBundle(parcel, 3, this.extras);
        ParcelWriter.finishHeader(headerStart, parcel);
    }
}
