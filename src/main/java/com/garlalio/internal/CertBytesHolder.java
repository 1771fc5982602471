package com.garlalio.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Passes a local value across a binder call as an object wrapper. */
public final class CertBytesHolder extends Binder implements IInterface {
    public final Object value;

    public CertBytesHolder(Object value) {
        attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
        this.value = value;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
