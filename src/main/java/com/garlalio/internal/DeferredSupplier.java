package com.garlalio.internal;

import android.content.Context;

import com.google.firebase.inject.Provider;

/**
 * A value made only when first asked for (LazyHolder wraps it). Kind 1: the heartbeat storage of
 * one persistence key.
 */
public final class DeferredSupplier implements Provider {
    public final int kind;
    public final Context context;
    public final String key;

    public DeferredSupplier(int kind, Context context, String key) {
        this.kind = kind;
        this.context = context;
        this.key = key;
    }

    @Override
    public Object get() {
        return new HeartbeatStorage(context, key);
    }
}
