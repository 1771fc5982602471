/*
 * Reacts to both a network becoming available and a network being lost in the same way: it posts a
 * ModeResetTask with mode 2 to the owner's main handler. The owner's reaction therefore runs on
 * that handler's thread rather than on the connectivity callback thread.
 */
package com.garlalio.internal;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkCallback extends ConnectivityManager.NetworkCallback {
    public final AutoRestoreState owner;

    public NetworkCallback(AutoRestoreState host) {
        this.owner = host;
    }

    @Override
    public final void onAvailable(Network network) {
        AutoRestoreState autoRestoreState = this.owner;
        autoRestoreState.mainHandler.post(new ModeResetTask(autoRestoreState, 2));
    }

    @Override
    public final void onLost(Network network) {
        AutoRestoreState autoRestoreState = this.owner;
        autoRestoreState.mainHandler.post(new ModeResetTask(autoRestoreState, 2));
    }
}
