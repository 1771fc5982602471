/*
 * Parcelable wrapper around one non-null PendingIntent, written in ParcelWriter's header-framed
 * layout.
 */
package com.garlalio.internal;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingIntentParcel extends ParcelableBase {
    public static final Parcelable.Creator<PendingIntentParcel> CREATOR = new CreatorFactory(12);
    public final PendingIntent pendingIntent;

    public PendingIntentParcel(PendingIntent pendingIntent) {
        // Null is rejected here, so pendingIntent is never null when writeToParcel runs.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(pendingIntent);
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = ParcelWriter.beginHeader(20293, parcel);
        // The intent goes in as field 1, between beginHeader and finishHeader, which frame the
        // written block.
        ParcelWriter.writeParcelable(parcel, 1, this.pendingIntent, i);
        ParcelWriter.finishHeader(header, parcel);
    }
}
