/*
 * Parcelable result built from AccountData: it keeps the data, derives a details value from its
 * entries and takes the data's attachment as metadata. writeToParcel writes these three as fields
 * 1 to 3 of one header-framed section.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public final class ParcelableResult2 implements ParcelableEntity {
    public static final Parcelable.Creator<ParcelableResult2> CREATOR = new ParcelCreatorFactory(29);
    public AccountData payload;
    public ParcelableValue details;

    public WebAuthCredential metadata;

    /**
     * Leaves all three fields null.
     */
    public ParcelableResult2() {
    }

    public ParcelableResult2(AccountData payload) {
        this.payload = payload;
        List entries = payload.entries;
        this.details = null;
        // The loop never stops early, so the last entry with a non-empty detail wins; e.g. entries
        // A with detail x and B with detail y give details built from B's key and y.
        for (int i = 0; i < entries.size(); i++) {
            if (!TextUtils.isEmpty(((AccountEntry) entries.get(i)).detail)) {
                String key = ((AccountEntry) entries.get(i)).key;
                String detail = ((AccountEntry) entries.get(i)).detail;
                boolean flag = payload.flag;
                this.details = new ParcelableValue(key, flag, detail);
            }
        }
        // With no entry holding a detail, details still gets a flag-only value, so it is never
        // null after this constructor.
        if (this.details == null) {
            boolean flag = payload.flag;
            this.details = new ParcelableValue(flag);
        }
        this.metadata = payload.attachment;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int i1 = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeParcelable(parcel, 1, this.payload, i);
        ParcelWriter.writeParcelable(parcel, 2, this.details, i);
        ParcelWriter.writeParcelable(parcel, 3, this.metadata, i);
        ParcelWriter.finishHeader(i1, parcel);
    }
}
