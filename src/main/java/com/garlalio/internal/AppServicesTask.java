package com.garlalio.internal;

/**
 * One connect attempt of AutoRestoreState on its connect executor: turns wireless debugging back on
 * first when allowed, connects, and hands the result to onConnectFinished on the main thread.
 * timeoutSeconds is 2 for a quick attempt and 8 otherwise.
 */
public final class AppServicesTask implements Runnable {
    public final AutoRestoreState state;
    public final boolean restore;
    public final int version;
    public final AppServices quickShell;
    public final int timeoutSeconds;
    public final boolean preconfirmed;

    public AppServicesTask(AutoRestoreState state, boolean restore, int version, AppServices quickShell, int timeoutSeconds, boolean preconfirmed) {
        this.state = state;
        this.restore = restore;
        this.version = version;
        this.quickShell = quickShell;
        this.timeoutSeconds = timeoutSeconds;
        this.preconfirmed = preconfirmed;
    }

    @Override
    public void run() {
        if (restore) WirelessDebugController.restoreWirelessDebugging(state.context);
        int result = state.tryConnect(timeoutSeconds, preconfirmed);
        AdbConnection connection = state.adbConnection;
        if (result == 4 && connection != null) {
            // A later loss of this connection is handled on the main thread (ActionTask 12).
            connection.closeListener = () -> state.mainHandler.post(new ActionTask(12, state, connection));
        }
        state.mainHandler.post(() -> state.onConnectFinished(version, result, quickShell));
    }
}
