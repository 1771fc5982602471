package com.garlalio.internal;

import android.content.Context;

import java.io.IOException;

/**
 * A shell for one task over the app's ADB self-connection (AutoRestoreState): ready while that
 * connection is up. Once closed it runs nothing more.
 */
public final class BluetoothAddressProbe implements AutoCloseable {
    public final AutoRestoreState state;
    public volatile boolean closed;

    public BluetoothAddressProbe(Context context) {
        this.state = AutoRestoreState.getInstance(context);
    }

    public boolean isReady() {
        return !closed && state.isConnected();
    }

    /** Runs one shell command and returns its output (AutoRestoreState.executeShell's rules). */
    public String execute(String command, int timeoutSeconds) throws IOException, InterruptedException {
        AdbConnection connection = state.adbConnection;
        if (closed || connection == null || !state.isConnected()) throw new IOException("ADB shell not available");
        return AutoRestoreState.executeShell(connection, command, timeoutSeconds);
    }

    @Override
    public void close() {
        closed = true;
    }
}
