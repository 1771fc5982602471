/*
 * Parcelable with no fields: writeToParcel only opens and closes a header frame, so its record is
 * empty.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class EmptyParcelable2 extends ParcelableBase {
  public static final Parcelable.Creator<EmptyParcelable2> CREATOR =
      new ParcelCreatorFactory2(27);

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    int p = ParcelWriter.beginHeader(20293, dest);
    ParcelWriter.finishHeader(p, dest);
  }
}
