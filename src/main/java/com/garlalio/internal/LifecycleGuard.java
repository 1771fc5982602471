/*
 * Observes a LiveData for as long as the guard is open, passing each change to a ToggleCallback
 * that runs the active or inactive action; close removes the observer.
 */
package com.garlalio.internal;

import androidx.lifecycle.LiveData;

public final class LifecycleGuard implements AutoCloseable {
    public boolean active;
    public final LiveData<Integer> lifecycle;
    public final ToggleCallback observer;

    public LifecycleGuard(LiveData<Integer> owner, final Runnable become_inactive) {
        // Uses CleanupRunnable(0) as the become-active action, so the caller supplies only the
        // inactive one.
        this(owner, new CleanupRunnable(0), become_inactive);
    }

    public LifecycleGuard(LiveData<Integer> lifecycle, Runnable become_active, Runnable become_inactive) {
        this.lifecycle = lifecycle;
        this.observer = new ToggleCallback(this, become_active, become_inactive);
        // observeForever needs no LifecycleOwner, so the observer stays registered until close
        // removes it.
        lifecycle.observeForever(observer);
    }

    @Override
    public final void close() {
        lifecycle.removeObserver(observer);
    }
}
