package com.garlalio.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/** Runs once the service is bound (message 7): reports the binding, or its failure, to the client's progress callbacks. */
public final class PostConnectCallback extends ConnectionCallbackBase {
    public final ApiClientBase client;

    public PostConnectCallback(ApiClientBase client, int errorCode, Bundle extras) {
        super(client, errorCode, extras);
        this.client = client;
    }

    @Override
    public final void handleConnectionFailed(ConnectionResult connectionResult) {
        client.i.onReportServiceBinding(connectionResult);
    }

    @Override
    public final boolean handleServiceBound() {
        client.i.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
        return true;
    }
}
