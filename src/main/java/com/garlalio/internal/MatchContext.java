package com.garlalio.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import java.util.ArrayDeque;

/**
 * One API client's connection with the calls waiting for it: they run, in order, once the client
 * is connected; a failed connection drops them.
 */
public class MatchContext implements ConnectionCallbacks, OnConnectionFailedListener {
    public final ClientConnection connection;
    public final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    /** Calls run through this client so far. */
    public int invocationCount;

    public MatchContext(ClientConnection connection) {
        this.connection = connection;
    }

    public void processPending() {
        while (connection.isConnected() && !pending.isEmpty()) {
            invocationCount++;
            pending.poll().run();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        processPending();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        pending.clear();
    }
}
