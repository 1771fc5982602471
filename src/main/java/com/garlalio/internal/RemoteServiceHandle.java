package com.garlalio.internal;

import android.os.IBinder;

public final class RemoteServiceHandle extends BaseProxy {
    public RemoteServiceHandle(IBinder binder, String descriptor, int code) {
        super(binder, descriptor, code);
    }
}
