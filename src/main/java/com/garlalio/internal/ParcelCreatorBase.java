/*
 * Raw Parcelable.Creator base with no members; subclasses supply createFromParcel and newArray.
 */
package com.garlalio.internal;

import android.os.Parcelable;

public abstract class ParcelCreatorBase implements Parcelable.Creator {
}
