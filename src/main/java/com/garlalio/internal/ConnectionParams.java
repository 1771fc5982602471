/*
 * Carries a version number, an optional binder, a ConnectionResult and two flags across process
 * boundaries as a Parcelable. writeToParcel lays the fields out as numbered entries inside one
 * enclosing header, and CREATOR is the object that turns a parcel back into this type. equals
 * compares the ConnectionResult first and then the interfaces obtained from each side's binder.
 */
package com.garlalio.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.ConnectionResult;

public final class ConnectionParams extends ParcelableBase {
    public final int version;
    public final IBinder binder;
    public final ConnectionResult connectionInfo;
    public final boolean isTrusted;
    public final boolean isEnabled;
    public static final Parcelable.Creator<ConnectionParams> CREATOR = new CreatorFactory(9);

    public ConnectionParams(int version, IBinder binder, ConnectionResult connectionStatus, boolean isTrusted, boolean isEnabled) {
        this.version = version;
        this.binder = binder;
        this.connectionInfo = connectionStatus;
        this.isTrusted = isTrusted;
        this.isEnabled = isEnabled;
    }

    @Override
    public final boolean equals(Object obj) {
        CallbackInterface thisCallback;
        CallbackInterface otherCallback;
        if (obj == null) return false;
        if (this == obj) return true;
        if (!(obj instanceof ConnectionParams)) return false;
        ConnectionParams connectionParams = (ConnectionParams) obj;

        // connectionInfo must be non-null here or this call throws NullPointerException; version
        // and the two boolean flags take no part in equality.
        boolean aEquals = this.connectionInfo.equals(connectionParams.connectionInfo);
        if (!aEquals) return false;

        if (this.binder == null) {
            thisCallback = null;
        } else {
            // A binder living in this process yields its local CallbackInterface; a remote one is
            // wrapped in a new AccountServiceProxy, and the two results are then compared through
            // BrowserHelper.objectsEqual.
            IInterface iInterface = this.binder.queryLocalInterface("com.garlalio.internal.w10");
            if (iInterface instanceof CallbackInterface) {
                thisCallback = (CallbackInterface) iInterface;
            } else {
                thisCallback = new AccountServiceProxy(this.binder);
            }
        }

        if (connectionParams.binder == null) {
            otherCallback = null;
        } else {
            IInterface iInterface2 = connectionParams.binder.queryLocalInterface("com.garlalio.internal.w10");
            if (iInterface2 instanceof CallbackInterface) {
                otherCallback = (CallbackInterface) iInterface2;
            } else {
                otherCallback = new AccountServiceProxy(connectionParams.binder);
            }
        }
        return BrowserHelper.objectsEqual(thisCallback, otherCallback);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The token from beginHeader is passed back to finishHeader after the last field, so every
        // field write must sit between these two calls.
        int beginHeader = ParcelWriter.beginHeader(20293, parcel);

        // writeHeader takes the field number and a size of 4, the byte count of the int written
        // right after it.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);

        IBinder binder = this.binder;
        // A null binder is left out entirely, so field 2 is absent from the parcel rather than
        // written as a null entry.
        if (binder != null) {
            int binderToken = ParcelWriter.beginHeader(2, parcel);
            parcel.writeStrongBinder(binder);
            ParcelWriter.finishHeader(binderToken, parcel);
        }

        ParcelWriter.writeParcelable(parcel, 3, this.connectionInfo, flags);

        ParcelWriter.writeHeader(parcel, 4, 4);
        // Booleans travel as the int 1 or 0.
        parcel.writeInt(this.isTrusted ? 1 : 0);

        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.isEnabled ? 1 : 0);

        ParcelWriter.finishHeader(beginHeader, parcel);
    }
}
