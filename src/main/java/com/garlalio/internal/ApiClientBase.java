package com.garlalio.internal;

import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own copy of a Play services client's connection state, which its connection handler
 * (ClientMessageHandler), service connection (ServiceConnectionCallback) and post-connect callbacks
 * read and change. State m: 1 disconnected, 2 connecting, 3 connecting by local fallback,
 * 4 connected, 5 suspended.
 */
public abstract class ApiClientBase {
    /** Handler of the connection messages. */
    public Handler e;
    /** Lock of the state (m, and the service). */
    public final Object f = new Object();
    /** Lock of the service broker (h). */
    public final Object g = new Object();
    public ProxyStub h;
    /** Told how binding the service went. */
    public BaseGmsClient.ConnectionProgressReportCallbacks i;
    /** Callbacks still waiting for the connection. */
    public final ArrayList k = new ArrayList();
    public int m = 1;
    /** The connection callbacks (AuthCallback.target) and failed listener (FutureHolder.delegate). */
    public AuthCallback n;
    public FutureHolder o;
    /** The service id reported with call telemetry. */
    public int p;
    /** The last connection failure, or null. */
    public ConnectionResult s;
    /** Set once the local fallback was tried. */
    public boolean t;
    /** The connection info the service returned (telemetry configuration in its payload). */
    public ParcelableResult3 u;
    /** Counts disconnects: messages of an older connection carry a stale count and are dropped. */
    public final AtomicInteger v = new AtomicInteger(0);
    public IInterface service;

    /** The service's binder interface descriptor. */
    public abstract String q();

    /** Wraps the service's binder. */
    public abstract IInterface l(IBinder binder);

    public final boolean e() {
        synchronized (f) {
            return m == 2 || m == 3;
        }
    }

    public final boolean isConnected() {
        synchronized (f) {
            return m == 4;
        }
    }

    /** Moves to state to with the service only while in state from. */
    public final boolean u(int from, int to, IInterface iface) {
        synchronized (f) {
            if (m != from) {
                return false;
            }
            v(to, iface);
            return true;
        }
    }

    public final void v(int state, IInterface iface) {
        synchronized (f) {
            m = state;
            service = state == 4 ? iface : null;
        }
    }
}
