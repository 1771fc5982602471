/*
 * Immutable Parcelable value made of an int code and two shorts, compared field by field and
 * written as one headed parcel block.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class VersionTriple extends ParcelableBase {
    public static final Parcelable.Creator<VersionTriple> CREATOR = new ParcelCreatorFactory(9);
    public final int code;
    public final short major;
    public final short minor;

    public VersionTriple(int code, short major, short minor) {
        this.code = code;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof VersionTriple)) {
            return false;
        }
        VersionTriple other = (VersionTriple) obj;
        return this.code == other.code && this.major == other.major && this.minor == other.minor;
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal triples share a hash.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.code), Short.valueOf(this.major), Short.valueOf(this.minor)});
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Each field follows a header carrying its id (1, 2 or 3) and size 4. The shorts are
        // widened to int, so every field takes 4 bytes, and finishHeader closes the block at the
        // position that beginHeader returned.
        int pos = ParcelWriter.beginHeader(20293, dest);
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(this.code);
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(this.major);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(this.minor);
        ParcelWriter.finishHeader(pos, dest);
    }
}
