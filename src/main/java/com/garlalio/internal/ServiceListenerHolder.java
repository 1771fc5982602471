package com.garlalio.internal;

public final class ServiceListenerHolder {
    public final TransitionListener service;
    public EventHandler listener;

    public ServiceListenerHolder(TransitionListener service, EventHandler listener) {
        this.service = service;
        this.listener = listener;
        service.onEnter(listener);
    }
}
