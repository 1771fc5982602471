package com.garlalio.internal;

import android.view.ViewGroup;

/** The container a view transition runs in. */
public final class TransitionHost {
    public final ViewGroup container;

    public TransitionHost(ViewGroup container) {
        this.container = container;
    }
}
