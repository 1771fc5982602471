package com.garlalio.internal;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** Calls of API 33: back callbacks on the platform dispatcher, and component states set in one batch. */
public final class BackInvokedHelper {
    private BackInvokedHelper() {
    }

    public static void register(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    /** Like the one-by-one path, a state change does not kill the app. */
    public static PackageManager.ComponentEnabledSetting newComponentEnabledSetting(ComponentName component, int state) {
        return new PackageManager.ComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
    }
}
