/*
 * Binds to the service described by a GoogleServiceKey and relays connect and disconnect callbacks
 * to every ServiceConnection stored in connections. bind builds the intent, marks the connection
 * as binding and binds under a temporarily replaced StrictMode VM policy. On success it posts a
 * delayed message of type 1, keyed by the request, to the manager's handler. Either callback
 * removes that message under the manager's lock, updates binder and componentName, notifies the
 * listeners and then sets state. state is 3 while binding, 1 once connected, and 2 when unbound,
 * failed or disconnected.
 */
package com.garlalio.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.stats.ConnectionTracker;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executor;

public final class BoundServiceConnection implements ServiceConnection {
    public final ConnectionManager manager;
    /**
     * Only the values are used here, each as a ServiceConnection listener that receives every
     * connect and disconnect callback.
     */
    public final HashMap connections;
    public int state;
    public boolean isBound;
    /**
     * Set on connect and cleared to null on disconnect or a dead binding.
     */
    public IBinder binder;
    public ComponentName componentName;

    public final GoogleServiceKey request;

    public BoundServiceConnection(ConnectionManager manager, GoogleServiceKey request) {
        this.manager = manager;
        this.request = request;
        this.connections = new HashMap();
        this.state = 2;
    }

    public final ConnectionResult bind(String action, Executor executor) {
        Intent intent;
        try {
            intent = IntentBuilder.createIntent(manager.context, request);
        }
        catch (ResolvableException exception) {
            // An intent that cannot be built returns the exception's result without touching state
            // or the VM policy.
            return exception.result;
        }

        state = 3;

        // The prior policy is saved so the finally block can restore it on every path, including
        // the failure return.
        StrictMode.VmPolicy oldPolicy = StrictMode.getVmPolicy();
        if (Build.VERSION.SDK_INT >= 31) {
            StrictMode.VmPolicy.Builder newPolicyBuilder = new StrictMode.VmPolicy.Builder(oldPolicy);
            StrictMode.VmPolicy.Builder modifiedBuilder = VmPolicyHelper.wrap(newPolicyBuilder);
            StrictMode.VmPolicy newPolicy = modifiedBuilder.build();
            StrictMode.setVmPolicy(newPolicy);
        }

        try {
            ConnectionManager cm = manager;
            ConnectionTracker keys = cm.keys;
            Context ctx = cm.context;

            GoogleServiceKey key = this.request;
            // Throws NullPointerException here if the tracker is null, before any bind attempt.
            keys.getClass();

            ComponentName component = intent.getComponent();
            boolean bound;
            attempt:
            {
                // Without an explicit component the stopped-package check is skipped; an unknown
                // package name likewise falls through to a normal bind.
                if (component != null) {
                    String packageName = component.getPackageName();
                    "com.google.android.gms".equals(packageName);
                    try {
                        PackageManager pm = SingletonHolder.getInstance(ctx).cachedHelper.getPackageManager();
                        // Preset so that breaking out of the block for a stopped package counts as
                        // a failed bind and reaches the unbind and error path.
                        bound = false;
                        // a stopped package (ApplicationInfo.FLAG_STOPPED) is not bound
                        if ((pm.getApplicationInfo(packageName, 0).flags & 2097152) != 0) {
                            break attempt;
                        }
                    }
                    catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
                if (executor == null) {
                    executor = null;
                }
                // The executor overload exists only from API 29, so older devices and a null
                // executor use the three-argument bindService.
                bound = Build.VERSION.SDK_INT >= 29 && executor != null
                        ? ctx.bindService(intent, 4225, executor, this)
                        : ctx.bindService(intent, this, 4225);
            }

            isBound = bound;
            if (bound) {
                // The message carries the request key, which is how both callbacks find and remove
                // it; if neither arrives within cm.timeout, the handler receives it.
                Message msg = cm.handler.obtainMessage(1, key);
                cm.handler.sendMessageDelayed(msg, cm.timeout);
                return ConnectionResult.RESULT_SUCCESS;
            }
            // A failed bind resets state to 2 and still unbinds through the tracker;
            // IllegalArgumentException, which unbindService throws for a connection it does not
            // know, is ignored.
            state = 2;
            try {
                cm.keys.unbindService(cm.context, this);
            }
            catch (IllegalArgumentException ignored) {
            }
            return new ConnectionResult(16, null, null);
        }
        finally {
            StrictMode.setVmPolicy(oldPolicy);
        }
    }

    @Override
    public final void onBindingDied(ComponentName name) {
        // A dead binding follows the disconnect path, so binder is cleared and state becomes 2.
        onServiceDisconnected(name);
    }

    @Override
    public final void onServiceConnected(
            ComponentName name,
            IBinder service) {
        ConnectionManager connectionManager;

        connectionManager = this.manager;
        synchronized (connectionManager.lock) {
            connectionManager.handler.removeMessages(1, this.request);

            this.binder = service;
            this.componentName = name;

            // Listeners are called while the lock is held and before state changes, so during the
            // callback state still shows the previous value.
            for (ServiceConnection listener : (Collection<ServiceConnection>) connections.values()) {
                listener.onServiceConnected(name, service);
            }

            state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        ConnectionManager connectionManager;
        connectionManager = this.manager;
        synchronized (connectionManager.lock) {
            connectionManager.handler.removeMessages(1, this.request);

            this.binder = null;
            this.componentName = name;

            for (ServiceConnection listener : (Collection<ServiceConnection>) connections.values()) {
                listener.onServiceDisconnected(name);
            }

            state = 2;
        }
    }
}
