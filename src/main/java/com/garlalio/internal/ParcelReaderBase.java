package com.garlalio.internal;

import androidx.collection.ArrayMap;

/**
 * Base of a versioned parcel: fields are written and read in id-tagged sections. The three maps
 * are the reflection caches that every forked sub-parcel shares with its parent.
 */
public abstract class ParcelReaderBase {
    public final ArrayMap primaryHeader;
    public final ArrayMap secondaryHeader;
    public final ArrayMap tertiaryHeader;

    public ParcelReaderBase(ArrayMap primaryHeader, ArrayMap secondaryHeader, ArrayMap tertiaryHeader) {
        this.primaryHeader = primaryHeader;
        this.secondaryHeader = secondaryHeader;
        this.tertiaryHeader = tertiaryHeader;
    }

    /** A parcel over the current section, for a nested object. */
    public abstract ParcelReaderBase fork();

    /** Moves to the section with this id; false when there is none. */
    public abstract boolean seekTag(int id);

    /** Starts the section of this id for writing. */
    public abstract void beginSection(int id);
}
