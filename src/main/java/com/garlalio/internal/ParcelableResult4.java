/*
 * A Parcelable holding a version code, a ConnectionResult and ConnectionParams. writeToParcel
 * writes them as three numbered fields inside one header.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

public final class ParcelableResult4 extends ParcelableBase {
  public static final Parcelable.Creator<ParcelableResult4> CREATOR = new CreatorFactory(6);
  public final ConnectionParams metadata;
  public final int version;
  public final ConnectionResult payload;

  public ParcelableResult4(int versionCode, ConnectionResult connectionResult,
      ConnectionParams response) {
    this.version = versionCode;
    this.payload = connectionResult;
    this.metadata = response;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    // The value returned here must be passed to finishHeader, so every field has to be written
    // between the two calls.
    int coded = ParcelWriter.beginHeader(20293, out);
    // Field 1 is declared with a size of 4 bytes, matching the single writeInt that follows.
    ParcelWriter.writeHeader(out, 1, 4);
    out.writeInt(this.version);
    ParcelWriter.writeParcelable(out, 2, this.payload, flags);
    ParcelWriter.writeParcelable(out, 3, this.metadata, flags);
    ParcelWriter.finishHeader(coded, out);
  }
}
