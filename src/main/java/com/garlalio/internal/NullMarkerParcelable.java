/*
 * A Parcelable type that carries a fixed marker string, NULL, for all implementers to share.
 */
package com.garlalio.internal;

import android.os.Parcelable;

public interface NullMarkerParcelable extends Parcelable {
    public static final String NULL = "SAFE_PARCELABLE_NULL_STRING";
}
