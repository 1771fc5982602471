/*
 * Keeps a Lifecycle and the observer registered on it; the constructor does the registration, so
 * creating the holder subscribes the listener.
 */
package com.garlalio.internal;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

public final class ServiceListenerHolder {
    public final Lifecycle service;
    public LifecycleEventObserver listener;

    public ServiceListenerHolder(Lifecycle service, LifecycleEventObserver listener) {
        this.service = service;
        this.listener = listener;
        service.addObserver(listener);
    }
}
