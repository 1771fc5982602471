package com.garlalio.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * One step of a client's connection that waits for the client's handler (ClientMessageHandler) in
 * the client's list k. While pendingResult is set the step is pending; the handler runs it once:
 * a nonzero errorCode fails it (with the "pendingIntent" of extras), 0 asks whether the service is usable.
 */
public abstract class ConnectionCallbackBase {
    public Boolean pendingResult = Boolean.TRUE;
    public boolean finished;
    public final ApiClientBase owner;
    public final ApiClientBase ownerClient;
    public final int errorCode;
    public final Bundle extras;

    public ConnectionCallbackBase(ApiClientBase client, int errorCode, Bundle extras) {
        this.owner = client;
        this.ownerClient = client;
        this.errorCode = errorCode;
        this.extras = extras;
        synchronized (client.k) {
            client.k.add(this);
        }
    }

    /** Whether the bound service can be used; false fails the connection with code 8. */
    public final boolean isRecoverable() {
        return handleServiceBound();
    }

    public final void setFailure(ConnectionResult result) {
        handleConnectionFailed(result);
    }

    public abstract boolean handleServiceBound();

    public abstract void handleConnectionFailed(ConnectionResult result);
}
