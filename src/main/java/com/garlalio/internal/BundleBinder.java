/*
 * Binder stub that accepts only transaction code 2. It unmarshals one Bundle with Bundle.CREATOR
 * through ParcelReader, checks that the parcel was read to its end, and then hands the Bundle to
 * the subclass's onBundleReceived. Every other code returns false without touching the parcel.
 */
package com.garlalio.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class BundleBinder extends BinderStub {
    public BundleBinder(String descriptor) {
        super(descriptor);
    }

    public abstract void onBundleReceived(Bundle bundle);

    // Transaction code 2 carries a single Bundle.
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 2) {
            return false;
        }
        Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
        Bundle bundle = (Bundle) ParcelReader.readTyped(data, creator);
        ParcelReader.checkFullyRead(data);
        onBundleReceived(bundle);
        return true;
    }
}
