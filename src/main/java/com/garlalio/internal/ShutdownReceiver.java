/*
 * Broadcast receiver that reacts to the first broadcast it gets. It walks the shared AuthAppHandle
 * sessions map and calls initialize on each entry. It then unregisters itself from the Context it
 * was constructed with.
 */
package com.garlalio.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class ShutdownReceiver extends BroadcastReceiver {

    public static final AtomicReference<ShutdownReceiver> pending = new AtomicReference<>();

    public final Context context;

    public ShutdownReceiver(Context context) {
        this.context = context;
    }

    // Initializes every registered app handle once, then stops listening.
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Holding AuthAppHandle.lock keeps the sessions map from changing while it is iterated.
        synchronized (AuthAppHandle.lock) {
            Iterator<AuthAppHandle> sessions = AuthAppHandle.sessions.values().iterator();
            while (sessions.hasNext()) {
                AuthAppHandle session = sessions.next();
                session.initialize();
            }
        }
        // Uses the constructor's context rather than the callback's, since that is the one it must
        // be unregistered from.
        this.context.unregisterReceiver(this);
    }
}
