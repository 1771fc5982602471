package com.garlalio.internal;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.stats.ConnectionTracker;

import java.util.HashMap;

/**
 * Supervises the app's bound Play services connections: the bind context and tracker, and the
 * handler on which a bind that gets no callback within timeout ms is treated as disconnected.
 */
public final class ConnectionManager implements Handler.Callback {
    public final Context context;
    public final ConnectionTracker keys = ConnectionTracker.getInstance();
    public final Handler handler;
    public final long timeout = 5000L;
    // The connections by key; every change of a connection's state happens under this map's monitor.
    public final HashMap<GoogleServiceKey, BoundServiceConnection> lock = new HashMap<>();

    public ConnectionManager(Context context, Looper looper) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(looper, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            return false;
        }
        synchronized (lock) {
            GoogleServiceKey key = (GoogleServiceKey) msg.obj;
            BoundServiceConnection connection = lock.get(key);
            // Still binding (state 3) when the timeout fires: no callback came.
            if (connection != null && connection.state == 3) {
                ComponentName name = connection.componentName;
                connection.onServiceDisconnected(name != null ? name : new ComponentName(key.gmsPackage, "unknown"));
            }
        }
        return true;
    }
}
