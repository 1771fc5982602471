/*
 * Immutable parcelable value of three ints and a boolean; writeToParcel frames them as a record,
 * and equals, hashCode and toString all cover the same four fields.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ComplianceOptions extends ParcelableBase {

  public static final Parcelable.Creator<ComplianceOptions> CREATOR =
      new ParcelCreatorFactory3(12);

  public ComplianceOptions(
      int callerProductId, int dataOwnerProductId, int processingReason, boolean isUserData) {
    this.callerProductId = callerProductId;
    this.dataOwnerProductId = dataOwnerProductId;
    this.processingReason = processingReason;
    this.isUserData = isUserData;
  }

  public final int callerProductId;

  public final int dataOwnerProductId;

  public final int processingReason;

  public final boolean isUserData;

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // beginHeader returns the frame's start position, which finishHeader needs at the end, so
    // every field write must sit between the two calls.
    int p = ParcelWriter.beginHeader(20293, dest);
    // Each field is a header with its id and a 4-byte size, then the int; changing an id or the
    // order changes the written layout.
    ParcelWriter.writeHeader(dest, 1, 4);
    dest.writeInt(callerProductId);
    ParcelWriter.writeHeader(dest, 2, 4);
    dest.writeInt(dataOwnerProductId);
    ParcelWriter.writeHeader(dest, 3, 4);
    dest.writeInt(processingReason);
    ParcelWriter.writeHeader(dest, 4, 4);
    // The boolean goes out as an int, 1 for true and 0 for false.
    dest.writeInt(isUserData ? 1 : 0);
    ParcelWriter.finishHeader(p, dest);
  }

  @Override
  public boolean equals(Object o) {
    // instanceof is false for null, so equals(null) returns false.
    if (!(o instanceof ComplianceOptions)) {
      return false;
    }
    ComplianceOptions that = (ComplianceOptions) o;
    return this.callerProductId == that.callerProductId
        && this.dataOwnerProductId == that.dataOwnerProductId
        && this.processingReason == that.processingReason
        && this.isUserData == that.isUserData;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(
        new Object[] {callerProductId, dataOwnerProductId, processingReason, isUserData});
  }

  @Override
  public String toString() {
    return "ComplianceOptions{"
        + "callerProductId="
        + callerProductId
        + ", "
        + "dataOwnerProductId="
        + dataOwnerProductId
        + ", "
        + "processingReason="
        + processingReason
        + ", "
        + "isUserData="
        + isUserData
        + "}";
  }
}
