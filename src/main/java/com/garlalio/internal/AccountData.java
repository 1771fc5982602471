package com.garlalio.internal;

import android.os.Parcel;

import java.util.List;

/**
 * A signed-in account: its linked providers (AccountEntry), whether the sign-in created it (flag),
 * and the provider credential it signed in with.
 */
public final class AccountData extends ParcelableBase {
    public final List entries;
    public final boolean flag;
    public final WebAuthCredential attachment;

    public AccountData(List entries, boolean flag, WebAuthCredential attachment) {
        this.entries = entries;
        this.flag = flag;
        this.attachment = attachment;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeTypedArray(parcel, 1, (AccountEntry[]) entries.toArray(new AccountEntry[0]), flags);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(flag ? 1 : 0);
        ParcelWriter.writeParcelable(parcel, 3, attachment, flags);
        ParcelWriter.finishHeader(header, parcel);
    }
}
