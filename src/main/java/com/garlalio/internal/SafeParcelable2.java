/*
 * A Parcelable with no fields of its own: writeToParcel only opens and closes a header, and
 * CREATOR is a ParcelCreator(29).
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelable2 extends ParcelableBase {
  public static final Parcelable.Creator<SafeParcelable2> CREATOR = new ParcelCreator(29);

  @Override
  public final void writeToParcel(Parcel parcel, int n) {
    parcel.getClass();
    ParcelWriter.finishHeader(ParcelWriter.beginHeader(20293, parcel), parcel);
  }
}
