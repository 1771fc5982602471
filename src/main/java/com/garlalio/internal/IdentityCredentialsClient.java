package com.garlalio.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class IdentityCredentialsClient extends com.google.android.gms.common.internal.a {
    public IdentityCredentialsClient(Context context, Looper looper, int i, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener, int i2) {
        super(context, looper, i, clientSettings, connectionCallbacks, onConnectionFailedListener, i2);
    }

    @Override
    public final IInterface l(IBinder iBinder) {
        int i = CallbackHolder.version;
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.garlalio.internal.z10");
        if (!(queryLocalInterface instanceof RemoteCallbackInterface)) {
            return new RemoteCallProxy(iBinder);
        }
        return (RemoteCallbackInterface) queryLocalInterface;
    }

    @Override
    public final String q() {
        return "com.garlalio.internal.z10";
    }

    @Override
    public final String r() {
        return "com.google.android.gms.identitycredentials.service.START";
    }

    @Override
    public final Feature[] n() {
        return ApiScopes.OPERATIONS;
    }

    @Override
    public final boolean s() {
        return true;
    }

    @Override
    public final boolean t() {
        return true;
    }

    @Override
    public final int d() {
        return 17895000;
    }
}
