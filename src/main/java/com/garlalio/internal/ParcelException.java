/*
 * An unchecked exception for parcel errors; one constructor appends the parcel's current position
 * and data size to the message.
 */
package com.garlalio.internal;

import android.os.Parcel;

public class ParcelException extends RuntimeException {

    public ParcelException(String detailMessage) {
        super(detailMessage);
    }

    public ParcelException(String message, Parcel parcel) {
        // The builder is sized exactly: 13 chars for " Parcel: pos=" and 6 for " size=", plus the
        // message and the digit counts. So "bad" at position 12 of size 40 reserves 26 chars for
        // "bad Parcel: pos=12 size=40".
        super(
                (new StringBuilder(
                        13 + message.length()
                                + String.valueOf(parcel.dataPosition()).length()
                                + 6
                                + String.valueOf(parcel.dataSize()).length())).
                        append(message).
                        append(" Parcel: pos=").
                        append(parcel.dataPosition()).
                        append(" size=").
                        append(parcel.dataSize()).
                        toString());
    }

    public ParcelException() {
    }

    public ParcelException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public ParcelException(Throwable cause) {
        super(cause);
    }
}
