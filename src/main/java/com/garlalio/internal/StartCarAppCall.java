package com.garlalio.internal;

import android.content.Intent;

import androidx.car.app.CarContext;
import androidx.car.app.IStartCarApp;
import androidx.car.app.notification.CarAppNotificationBroadcastReceiver;
import androidx.car.app.utils.RemoteUtils;

/**
 * Remote call that dispatches on kind when it runs.
 */
public final class StartCarAppCall implements RemoteUtils.RemoteCall {

    public final int kind;
    public final IStartCarApp app;

    public final Intent intent;

    public StartCarAppCall(IStartCarApp app, Intent intent, int kind) {
        this.kind = kind;
        this.app = app;
        this.intent = intent;
    }

    @Override
    public final Object call() {
        // Kind 0 goes to CarAppNotificationBroadcastReceiver.a; every other value goes to
        // CarContext.l.
        switch (kind) {
            case 0:
            return CarAppNotificationBroadcastReceiver.a(app, intent);
            default:
            return CarContext.l(app, intent);
        }
    }
}
