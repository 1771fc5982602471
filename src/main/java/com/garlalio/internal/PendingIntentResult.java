/*
 * A Parcelable wrapper around one non-null PendingIntent, written as field 1 inside a header block
 * that is opened and then closed in writeToParcel.
 */
package com.garlalio.internal;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingIntentResult extends ParcelableBase {
    public static final Parcelable.Creator<PendingIntentResult> CREATOR =
            new ParcelCreator(24);

    public final PendingIntent pendingIntent;

    public PendingIntentResult(PendingIntent pendingIntent) {
        // Calling getClass() throws NullPointerException when the intent is null.
        pendingIntent.getClass();
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.getClass();
        int v = ParcelWriter.beginHeader(20293, dest);
        ParcelWriter.writeParcelable(dest, 1, pendingIntent, flags);
        // finishHeader must receive the value returned by beginHeader to close the block.
        ParcelWriter.finishHeader(v, dest);
    }
}
