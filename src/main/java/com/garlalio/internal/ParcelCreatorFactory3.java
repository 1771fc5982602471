/*
 * Reads kind 12 as ComplianceOptions from four fields, and kind 22 as a ParcelableResult3 whose
 * public fields are set after construction; other kinds throw in both methods. Absent fields keep
 * readObject's defaults, so version stays 0 and the bundle, array and payload stay null.
 */
package com.garlalio.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;

/** The CREATOR of several safe parcelables; {@code kind} selects which one it reads. */
public final class ParcelCreatorFactory3 implements Parcelable.Creator {
    private final int kind;

    public ParcelCreatorFactory3(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        Object[] f;
        switch (kind) {
            case 12:
                f = ParcelReader.readObject(parcel, "IIIZ");
                return new ComplianceOptions((int) f[1], (int) f[2], (int) f[3], (boolean) f[4]);
            case 22:
                // Creators are handed out in the order of the P and A letters: field 2 (A) takes
                // Feature.CREATOR and field 4 (P) takes ConnectionTelemetryConfiguration.CREATOR.
                f = ParcelReader.readObject(parcel, "UAIP", Feature.CREATOR, ConnectionTelemetryConfiguration.CREATOR);
                ParcelableResult3 result3 = new ParcelableResult3();
                result3.extras = (Bundle) f[1];
                // Array slots written with size 0 stay null.
                result3.items = (Feature[]) f[2];
                result3.version = (int) f[3];
                result3.payload = (ConnectionTelemetryConfiguration) f[4];
                return result3;
            default:
                throw new IllegalStateException("Unknown parcelable kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 12:
                return new ComplianceOptions[size];
            case 22:
                return new ParcelableResult3[size];
            default:
                throw new IllegalStateException("Unknown parcelable kind " + kind);
        }
    }
}
