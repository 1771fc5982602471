/*
 * Immutable parcelable record of nine values, with CREATOR supplied by a shared factory.
 * writeToParcel opens a header block at 20293, writes each value under its own field number 1 to
 * 9, and closes the block with finishHeader using the start position.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class StatusRecord extends ParcelableBase {
    public static final Parcelable.Creator<StatusRecord> CREATOR = new ParcelCreatorFactory(7);
    public final int cooldownMs, attempts, lockMs, code, status;
    public final long expiration, expiresAt;
    public final String signature, version;

    public StatusRecord(int cooldownMs, int attempts, int lockMs, long expiration, long expiresAt, String signature, String version, int code, int status) {
        this.cooldownMs = cooldownMs;
        this.attempts = attempts;
        this.lockMs = lockMs;
        this.expiration = expiration;
        this.expiresAt = expiresAt;
        this.signature = signature;
        this.version = version;
        this.code = code;
        this.status = status;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginHeader(20293, dest);
        // Each fixed-size value is preceded by a header giving its field number and byte length: 4
        // for an int, 8 for a long.
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(cooldownMs);
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(attempts);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(lockMs);
        ParcelWriter.writeHeader(dest, 4, 8);
        dest.writeLong(expiration);
        ParcelWriter.writeHeader(dest, 5, 8);
        dest.writeLong(expiresAt);
        // Strings go through the helper, which writes the header itself.
        ParcelWriter.writeString(dest, 6, signature);
        ParcelWriter.writeString(dest, 7, version);
        ParcelWriter.writeHeader(dest, 8, 4);
        dest.writeInt(code);
        ParcelWriter.writeHeader(dest, 9, 4);
        dest.writeInt(status);
        ParcelWriter.finishHeader(start, dest);
    }
}
