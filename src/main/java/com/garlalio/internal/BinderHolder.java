/*
 * Returns whatever IBinder was stored in the public binder field, which may be null.
 */
package com.garlalio.internal;

import android.os.IBinder;

public final class BinderHolder implements RemoteService {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
