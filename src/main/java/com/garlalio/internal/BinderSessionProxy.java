/*
 * Passes a binder, a string and an int unchanged to BaseProxy's constructor.
 */
package com.garlalio.internal;

import android.os.IBinder;

public final class BinderSessionProxy extends BaseProxy {
    public BinderSessionProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
