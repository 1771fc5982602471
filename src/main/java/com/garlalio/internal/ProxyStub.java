/*
 * Client-side binder proxy for one remote call. sendRequest writes the interface token, the
 * caller's binder and the request params into a pooled Parcel, makes a blocking transaction on the
 * remote IBinder and rethrows any exception the remote side reports.
 */
package com.garlalio.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class ProxyStub implements IInterface {
    public final IBinder remote;

    public ProxyStub(IBinder proxy) {
        remote = proxy;
    }

    public final void sendRequest(IBinder request, com.google.android.gms.common.internal.GetServiceRequest params) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.garlalio.internal.w11");
                data.writeStrongBinder(request);
                // The 1 marks that a parcelable follows, the usual binder convention for a
                // non-null parcelable argument; a null params would throw NullPointerException on
                // the next line instead.
                data.writeInt(1);
                params.writeToParcel(data, 0);
                remote.transact(46, data, reply, 0);
                // readException rethrows an exception the remote side wrote into the reply.
                reply.readException();
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        } catch (RemoteException e) {
            // RemoteException leaves this method unchecked, so callers get it without any throws
            // clause.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
