/*
 * Parcelable carrying extras, a Feature array, a version and a telemetry configuration.
 * writeToParcel opens a header, writes them as numbered fields 1 to 4, and then closes the header
 * using the start position returned when it was opened.
 */
package com.garlalio.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;

public final class ParcelableResult3 extends ParcelableBase {

  /**
   * The creator comes from ParcelCreatorFactory3, selected with code 22.
   */
  public static final Parcelable.Creator<com.garlalio.internal.ParcelableResult3> CREATOR = new ParcelCreatorFactory3(22);

  public Bundle extras;

  public Feature[] items;

  public int version;
  public ConnectionTelemetryConfiguration payload;

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    int start = ParcelWriter.beginHeader(20293, dest);
    ParcelWriter.writeBundle(dest, 1, extras);
    ParcelWriter.writeTypedArray(dest, 2, items, flags);
    // The header for field 3 declares 4 bytes, matching the single int written next.
    ParcelWriter.writeHeader(dest, 3, 4);
    dest.writeInt(version);
    ParcelWriter.writeParcelable(dest, 4, payload, flags);
    ParcelWriter.finishHeader(start, dest);
  }
}
