package com.garlalio.internal;

/**
 * The flags that binder calls pass when they write a parcelable argument; the proxies read it
 * before writing one (see {@link ParcelWriter#writeParcelable(android.os.Parcel, android.os.Parcelable)}).
 */
public final class ParcelConstants {
    public static final int FLAGS = 0;

    private ParcelConstants() {
    }
}
