package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class EmptyParcelable2 extends AbstractSafeParcelable {
  public static final Parcelable.Creator<EmptyParcelable2> CREATOR =
      new ParcelCreatorFactory2(27);

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    int p = ParcelWriter.beginObjectHeader(20293, dest);
    ParcelWriter.finishObjectHeader(p, dest);
  }
}
