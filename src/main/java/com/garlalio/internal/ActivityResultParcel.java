/*
 * Carries an activity result (request code, result code and optional intent) as a Parcelable that
 * also answers getStatus for result callbacks. writeToParcel emits the three values as numbered
 * fields inside a header that is opened first and closed last.
 */
package com.garlalio.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** Parcelable result holding a request code, a result code and an optional intent. */
public final class ActivityResultParcel extends ParcelableBase implements Result {

    public static final Parcelable.Creator<ActivityResultParcel> CREATOR =
            new ParcelCreatorFactory(2);

    public final int requestCode;

    public final int resultCode;

    public final Intent data;

    public ActivityResultParcel(
            int requestCode,
            int resultCode,
            Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final Status getStatus() {
        // A resultCode of -1 maps to one status and any other value to the other.
        return resultCode == -1 ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginHeader returns the header's start position, which finishHeader needs to close the
        // header after all fields are written. Fields 1 and 2 each get a 4-byte header before
        // their int, while field 3 is written by writeParcelable with the caller's flags.
        final var headerStart = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(requestCode);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(resultCode);
        ParcelWriter.writeParcelable(parcel, 3, data, flags);
        ParcelWriter.finishHeader(headerStart, parcel);
    }
}
