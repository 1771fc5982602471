/*
 * Client for the Play services identity sign-in service, built on GmsClient. GmsClient binds using
 * the start action, checks the service descriptor, features and minimum APK version, and then
 * wraps the returned binder with createServiceInterface.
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

/** The binder client of Play services' identity sign-in service (SignInClient's API). */
public final class SignInServiceClient extends GmsClient<IInterface> {
    static final String DESCRIPTOR = "com.google.android.gms.auth.api.identity.internal.ISignInService";

    public SignInServiceClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener failedListener) {
        // 212 is passed to GmsClient as this client's service id.
        super(context, looper, 212, settings, connectionCallbacks, failedListener);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // A binder in the same process is used directly; otherwise calls go through a
        // RemoteBinderProxy tagged with the same descriptor.
        return local != null ? local : new RemoteBinderProxy(binder, DESCRIPTOR, 0);
    }

    @Override
    protected String getServiceDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.auth.api.identity.service.signin.START";
    }

    @Override
    public Feature[] getApiFeatures() {
        return IdentityFeatures.ALL;
    }

    @Override
    protected boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public int getMinApkVersion() {
        // An installed Play services version below this version code cannot serve this client.
        return 17895000;
    }
}
