/*
 * A Parcelable holding a key, a value and an enabled flag, written as a header-framed record with
 * field ids 1 to 3.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableValue implements NullMarkerParcelable {
    public static final Parcelable.Creator<ParcelableValue> CREATOR = new ParcelCreatorFactory(28);

    public final String key;

    public final String value;

    public final boolean enabled;

    /**
     * Leaves key and value null, so only the flag carries data.
     */
    public ParcelableValue(boolean enabled) {
        this.enabled = enabled;
        this.value = null;
        this.key = null;
    }

    public ParcelableValue(String key, boolean enabled, String value) {
        // Both strings are checked before they are stored, and value is also checked by
        // StringChecks before the flag is set.
        ArgumentChecks.checkNotNull(key);
        ArgumentChecks.checkNotNull(value);
        this.key = key;
        this.value = value;
        StringChecks.checkValid(value);
        this.enabled = enabled;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int enabledFlag = 0;
        int headerPosition = ParcelWriter.beginHeader(20293, dest);
        ParcelWriter.writeString(dest, 1, this.key);
        ParcelWriter.writeString(dest, 2, this.value);
        // The boolean is framed as field 3 with a 4-byte payload and written as an int: 1 for
        // true, 0 for false.
        ParcelWriter.writeHeader(dest, 3, 4);
        if(this.enabled) {
            enabledFlag = 1;
        }
        dest.writeInt(enabledFlag);
        // Closes the record opened by beginHeader; all three fields must be written between the
        // two calls.
        ParcelWriter.finishHeader(headerPosition, dest);
    }

}
