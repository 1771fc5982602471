package com.garlalio.internal;

import java.util.function.Consumer;

/** Hands a finished identity preparation (kind 1) to the waiting callback, on the main thread. */
public final class DeferredCallback implements Runnable {
    public final boolean result;
    public final int kind;

    public DeferredCallback(boolean result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        Consumer<Object> callback = CompatibilityIdentity.pending;
        CompatibilityIdentity.pending = null;
        if (callback != null) callback.accept(result);
    }
}
