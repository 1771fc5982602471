package com.garlalio.internal;

import android.os.Parcel;

/** One sign-in provider linked to a signed-in account: its provider id and the raw profile JSON it returned. */
public final class AccountEntry extends ParcelableBase {
    public final String key;
    public final String detail;

    public AccountEntry(String key, String detail) {
        this.key = key;
        this.detail = detail;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, key);
        ParcelWriter.writeString(parcel, 2, detail);
        ParcelWriter.finishHeader(header, parcel);
    }
}
