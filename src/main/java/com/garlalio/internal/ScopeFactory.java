/*
 * Builds the binder client for a Play services API from the connection inputs the framework passes
 * in. buildClient creates a SignInServiceClient whatever kind holds. It forwards the context,
 * looper, client settings and both connection callbacks unchanged, so connection success and
 * failure reach the callbacks the framework supplied.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

/** Builds the binder client of a Play services API. Kind 6: the identity sign-in service. */
public final class ScopeFactory extends Api.AbstractClientBuilder<SignInServiceClient, Api.ApiOptions.NoOptions> {
    public final int kind;

    public ScopeFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public SignInServiceClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
            ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
        // The options argument is not passed on; NoOptions carries no values.
        return new SignInServiceClient(context, looper, settings, connectionCallbacks, failedListener);
    }
}
