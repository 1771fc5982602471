/*
 * Listens for BackgroundDetector state changes. On each change it walks a copy of every
 * AuthAppHandle session while holding AuthAppHandle.lock. When state is false, it calls
 * prefetchIfUnlocked on the fetcher of each listener target in every active session; a true state
 * changes nothing.
 */
package com.garlalio.internal;

import com.google.android.gms.common.api.internal.BackgroundDetector;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class SessionCloser implements BackgroundDetector.BackgroundStateChangeListener {
    public static final AtomicReference instance = new AtomicReference();

    @Override
    public final void onBackgroundStateChanged(boolean state) {
        synchronized (AuthAppHandle.lock) {
            // The sessions are copied into a list, so the loop iterates a snapshot of the map's
            // values.
            ArrayList arrayList = new ArrayList(AuthAppHandle.sessions.values());
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                AuthAppHandle authAppHandle = (AuthAppHandle) arrayList.get(i);
                if (authAppHandle.active.get()) {
                    for (TargetHolder holder : authAppHandle.listeners) {
                        AuthAppHandle target = holder.target;
                        if (!state) {
                            ((UnlockAwareFetcher) target.fetcherRef.get()).prefetchIfUnlocked();
                        }
                    }
                }
            }
        }
    }
}
