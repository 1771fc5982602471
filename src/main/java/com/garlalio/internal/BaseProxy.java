/*
 * Client-side binder proxy that holds the remote binder, its interface descriptor and a type code.
 * obtainRequest starts each outgoing parcel with the descriptor token. transact then sends it
 * one-way, and transactAndRead sends it and waits for a reply. Both send methods recycle the data
 * parcel they are given, so a caller must not touch it after the call.
 */
package com.garlalio.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseProxy implements IInterface {
    public final int type;
    public final IBinder remote;
    public final String descriptor;

    public BaseProxy(final IBinder remote, final String descriptor, final int type) {
        this.type = type;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    // One-way call: no reply is read.
    public void transact(final int code, final Parcel data) throws RemoteException {
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting and there is no
            // reply parcel to pass.
            remote.transact(code, data, null, 1);
        }
        finally {
            // Recycled in finally so the parcel goes back to the pool even when transact throws.
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        // Every type value, including unlisted ones, yields the same remote binder.
        switch (type) {
            default: {
                return this.remote;
            }
            case 0: {
                return this.remote;
            }
            case 1: {
                return this.remote;
            }
        }
    }

    public Parcel obtainRequest() {
        final Parcel obtain = Parcel.obtain();
        // The receiving stub checks this token against its own descriptor before reading any
        // arguments.
        obtain.writeInterfaceToken(descriptor);
        return obtain;
    }

    public void transactAndRead(final int code, final Parcel data) {
        try {
            final Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                // Rethrows any exception the remote side wrote into the reply, so remote failures
                // surface here rather than being silently dropped.
                reply.readException();
            }
            finally {
                data.recycle();
                reply.recycle();
            }
        }
        catch (RemoteException e) {
            // The RemoteException escapes unchecked, so callers can receive it although this
            // method declares no exceptions.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
