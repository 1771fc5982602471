/*
 * Forwards a job failure's Throwable to its callback at most once. An atomic flag on this instance
 * turns every onJobFailed after the first, including concurrent ones, into a no-op.
 */
package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class OnceCallbackHandler extends JobChildNode {
    public static final AtomicIntegerFieldUpdater invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(OnceCallbackHandler.class, "_invoked$volatile");

    public final Dispatcher2 callback;

    private volatile int _invoked$volatile;

    public OnceCallbackHandler(Dispatcher2 dispatcher2) {
        this.callback = dispatcher2;
    }

    @Override
    public final boolean isDisposable() {
        return true;
    }

    @Override
    public final void onJobFailed(Throwable th) {
        // compareAndSet from 0 to 1 succeeds for only one caller, even across threads; every later
        // call sees 1 and skips the callback.
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            this.callback.invoke(th);
        }
    }
}
