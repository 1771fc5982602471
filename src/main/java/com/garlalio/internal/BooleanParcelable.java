/*
 * Carries one boolean through a Parcel and compares instances only by that value. writeToParcel
 * brackets the field in a header frame: beginHeader returns a start position, field 1 is written
 * as a 4-byte int holding 1 or 0, and finishHeader closes the frame using that position.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BooleanParcelable extends ParcelableBase {
    public static final Parcelable.Creator<BooleanParcelable> CREATOR = new CreatorFactory(17);

    public final boolean enabled;

    public BooleanParcelable(boolean enabled) {

        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof BooleanParcelable)) {
            return false;
        }
        BooleanParcelable other = (BooleanParcelable) object;
        return this.enabled == other.enabled;
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array so the result stays consistent with equals, which compares
        // only enabled.
        Object[] values = {Boolean.valueOf(this.enabled)};
        return Arrays.hashCode(values);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStartPosition = ParcelWriter.beginHeader(20293, dest);
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(this.enabled ? 1 : 0);
        // Needs the position returned by beginHeader, so these two calls must bracket every field
        // written.
        ParcelWriter.finishHeader(headerStartPosition, dest);
    }
}
