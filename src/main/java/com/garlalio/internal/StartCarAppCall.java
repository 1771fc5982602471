/*
 * Adapts one `startCarApp` binder call to `RemoteUtils.RemoteCall`, forwarding the stored `Intent`
 * when `call()` runs. A `RemoteException` from the binder propagates to whoever invoked the call.
 */
package com.garlalio.internal;

import android.content.Intent;
import android.os.RemoteException;

import androidx.car.app.CarContext;
import androidx.car.app.IStartCarApp;
import androidx.car.app.notification.CarAppNotificationBroadcastReceiver;
import androidx.car.app.utils.RemoteUtils;

public final class StartCarAppCall implements RemoteUtils.RemoteCall {

    /**
     * Only selects the switch branch; both branches behave the same.
     */
    public final int kind;
    public final IStartCarApp app;

    public final Intent intent;

    public StartCarAppCall(IStartCarApp app, Intent intent, int kind) {
        this.kind = kind;
        this.app = app;
        this.intent = intent;
    }

    @Override
    public final Object call() throws RemoteException {
        // Kind 0 serves CarAppNotificationBroadcastReceiver, every other value CarContext; both hand
        // the intent to the host's start-car-app binder.
        switch (kind) {
            case 0:
            app.startCarApp(intent);
            // The start request yields no value, so the call returns null.
            return null;
            default:
            app.startCarApp(intent);
            return null;
        }
    }
}
