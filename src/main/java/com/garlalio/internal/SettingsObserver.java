package com.garlalio.internal;

import android.database.ContentObserver;
import android.os.Handler;

/** Watches adb_wifi_enabled: a change retries the ADB self-connection, like a network change does. */
public final class SettingsObserver extends ContentObserver {
    public final AutoRestoreState owner;

    public SettingsObserver(AutoRestoreState owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Delivered on the owner's main handler, so the retry runs on the main thread.
        AutoRestoreState.retryIfNeeded(owner);
    }
}
