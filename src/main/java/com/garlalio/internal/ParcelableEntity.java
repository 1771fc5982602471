package com.garlalio.internal;

import android.os.Parcelable;

/** A parcelable written in the safe-parcelable layout of {@link ParcelWriter}. */
public interface ParcelableEntity extends Parcelable {
}
