/*
 * Base for parcelables here, reporting 0 from describeContents, meaning no file descriptors are
 * among the contents.
 */
package com.garlalio.internal;

public abstract class ParcelableBase implements ParcelableEntity {
    @Override
    public final int describeContents() {
        return 0;
    }
}
