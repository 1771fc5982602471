/*
 * Client-side proxy for RemoteService that passes the remote IBinder, interface descriptor and
 * code straight to BaseProxy.
 */
package com.garlalio.internal;

import android.os.IBinder;

public final class RemoteBinderProxy extends BaseProxy implements RemoteService {
    public RemoteBinderProxy(IBinder binder, String descriptor, int code) {
        super(binder, descriptor, code);
    }
}
