/*
 * Wraps a list of results and a message string as a Play services Result that can be written to a
 * Parcel; its CREATOR comes from CreatorFactory variant 5. writeToParcel writes results as field 1
 * and errorMessage as field 2 inside one header block. Whatever reads the Parcel must use the same
 * field ids.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AuthResult extends ParcelableBase implements Result {
    public final List results;
    public final String errorMessage;
    public static final Parcelable.Creator<AuthResult> CREATOR = new CreatorFactory(5);

    public AuthResult(String str, ArrayList arrayList) {
        this.results = arrayList;
        this.errorMessage = str;
    }

    @Override
    public final Status getStatus() {
        // The status depends only on errorMessage. Non-null selects RESULT_SUCCESS and null selects
        // RESULT_CANCELED, whatever results holds.
        return this.errorMessage != null ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int beginHeader = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeList(parcel, this.results, 1);
        ParcelWriter.writeString(parcel, 2, this.errorMessage);
        ParcelWriter.finishHeader(beginHeader, parcel);
    }
}
