/*
 * Reports the result of binding to a service back to an ApiClientBase. A failure is forwarded to
 * the client's failure listener if one is set. On a successful bind, the binder's interface
 * descriptor must match client.q(), client.l must turn the binder into a non-null service, and
 * client.u must accept it. Only then is client.s cleared, the connected callback told and true
 * returned.
 */
package com.garlalio.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

public final class ServiceConnectionHandler2 extends ConnectionCallbackBase {
    public final IBinder binder;
    public final ApiClientBase client;

    public ServiceConnectionHandler2(ApiClientBase client, int i, IBinder iBinder, Bundle bundle) {
        super(client, i, bundle);
        this.client = client;
        this.binder = iBinder;
    }

    @Override // com.garlalio.internal.ConnectionCallbackBase
    public final void handleConnectionFailed(ConnectionResult connectionResult) {
        // With no listener set, the failure is not forwarded anywhere.
        FutureHolder holder = this.client.o;
        if (holder != null) {
            ((OnConnectionFailedListener) holder.delegate).onConnectionFailed(connectionResult);
        }
        System.currentTimeMillis();
    }

    @Override // com.garlalio.internal.ConnectionCallbackBase
    public final boolean handleServiceBound() {
        IBinder iBinder = this.binder;
        try {
            Preconditions2.checkNotNull(iBinder);
            // Can throw RemoteException if the remote process is gone; that is caught below and
            // reported as false.
            String interfaceDescriptor = iBinder.getInterfaceDescriptor();
            ApiClientBase client = this.client;
            if (!client.q().equals(interfaceDescriptor)) {
                String descriptor = client.q();
                new StringBuilder(String.valueOf(interfaceDescriptor).length() + descriptor.length() + 34);
                return false;
            }
            IInterface service = client.l(iBinder);
            if (service != null) {
                // The second call runs only when the first returns false.
                if (client.u(2, 4, service) || client.u(3, 4, service)) {
                    client.s = null;
                    AuthCallback callbackHandler = client.n;
                    if (callbackHandler != null) {
                        ((ConnectionCallbacks) callbackHandler.target).onConnected(null);
                    }
                    return true;
                }
                return false;
            }
            return false;
        } catch (RemoteException e) {
            return false;
        }
    }
}
