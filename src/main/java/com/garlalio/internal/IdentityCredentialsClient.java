/*
 * Connects to a Google Play services identity-credentials service through the GmsClient base
 * class. The base class binds using the start action and descriptor returned here, then passes the
 * bound binder to createServiceInterface. That method returns the same-process implementation when
 * one is registered under the descriptor, and otherwise wraps the binder in a RemoteBinderProxy
 * that uses the same descriptor. The other overrides tell the base class which API features are
 * required, that dynamic lookup and client telemetry are on, and the minimum service APK version.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class IdentityCredentialsClient extends GmsClient<IInterface> {
    public IdentityCredentialsClient(Context context, Looper looper, int i, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener, int i2) {
        super(context, looper, i, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }

    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        // For a binder from the same process this returns its registered IInterface; for a remote
        // binder it returns null, so the instanceof check fails and a proxy is built instead.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.garlalio.internal.z10");
        if (!(queryLocalInterface instanceof RemoteCallbackInterface)) {
            return new RemoteBinderProxy(iBinder, "com.garlalio.internal.z10", 0);
        }
        return (RemoteCallbackInterface) queryLocalInterface;
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.garlalio.internal.z10";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.identitycredentials.service.START";
    }

    @Override
    public final Feature[] getApiFeatures() {
        return ApiFeatures.IDENTITY_CREDENTIALS;
    }

    @Override
    protected final boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public final boolean usesClientTelemetry() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 17895000;
    }
}
