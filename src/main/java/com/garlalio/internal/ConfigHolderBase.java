package com.garlalio.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A binder stub under one interface descriptor. Calls whose token matches go to the three-argument
 * onTransact; a code the subclass does not know answers false.
 */
public abstract class ConfigHolderBase extends Binder implements IInterface {
    public ConfigHolderBase() {
    }

    public ConfigHolderBase(String descriptor, int unusedVersion) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply) throws RemoteException {
        return false;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return onTransact(code, data, reply);
    }
}
