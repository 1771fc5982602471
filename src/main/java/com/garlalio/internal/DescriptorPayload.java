package com.garlalio.internal;

import android.os.Parcelable;

/** The optional key-credential payload of a {@link StreamDescriptor}. */
public interface DescriptorPayload extends Parcelable {
}
