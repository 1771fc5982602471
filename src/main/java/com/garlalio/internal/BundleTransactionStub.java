/*
 * Server-side binder stub that accepts only transaction code 2. It reads one typed Bundle from the
 * data and requires the parcel to be fully consumed. Only then does it pass the bundle to the
 * subclass's onBundleReceived.
 */
package com.garlalio.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class BundleTransactionStub extends BinderStub {
    public abstract void onBundleReceived(final Bundle bundle);

    public BundleTransactionStub(final String descriptor) {
        super(descriptor);
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply, final int flags) {
        if (code != 2) {
            // Returning false reports the code as unhandled to the base dispatcher.
            return false;
        }
        final Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
        final Bundle bundle = (Bundle) com.garlalio.internal.ParcelReader.readTyped(data, creator);
        // Runs before the callback, so a parcel with trailing data fails here and the bundle is
        // never delivered.
        com.garlalio.internal.ParcelReader.checkFullyRead(data);
        this.onBundleReceived(bundle);
        return true;
    }
}
