/*
 * Pairs a string with an enabled flag, requires the string only when the flag is set, and gives
 * the pair value equality and Parcel output. equals and hashCode both use the flag and the string,
 * so equal objects hash alike.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class FlaggedString extends ParcelableBase {
    public static final Parcelable.Creator<FlaggedString> CREATOR = new CreatorFactory(15);
    public final boolean enabled;
    public final String value;

    public FlaggedString(String str, boolean z) {
        // A disabled instance may carry null or any value; only enabled ones go through the
        // presence check.
        if (z) {
            Checks.requirePresent(str);
        }
        this.enabled = z;
        this.value = str;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FlaggedString)) {
            return false;
        }
        FlaggedString flaggedString = (FlaggedString) obj;
        return this.enabled == flaggedString.enabled && BrowserHelper.objectsEqual(this.value, flaggedString.value);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.enabled), this.value});
    }

    @Override // com.garlalio.internal.ParcelableBase, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int headerStart = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeHeader(parcel, 1, 4);
        // The boolean is written as int 1 or 0 under field 1, and the string under field 2.
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.writeString(parcel, 2, this.value);
        ParcelWriter.finishHeader(headerStart, parcel);
    }
}
