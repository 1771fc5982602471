package com.garlalio.internal;

import java.util.concurrent.CopyOnWriteArrayList;

public final class LifecycleEventHandler implements EventHandler {
    public final ProviderRegistry registry;
    public final LifecycleState state;
    public final ItemProvider observer;

    public LifecycleEventHandler(ProviderRegistry registry, LifecycleState state, ItemProvider observer) {
        this.registry = registry;
        this.state = state;
        this.observer = observer;
    }

    @Override
    public final void handle(LifecycleProvider lifecycleProvider, LifecycleEvent lifecycleEvent) {
        ProviderRegistry registry = this.registry;
        ChangeCallback onChanged = registry.onChanged;
        CopyOnWriteArrayList providers = registry.providers;
        LifecycleState state = this.state;
        // Event that brings the lifecycle up into the target state.
        int ordinal = state.ordinal();
        LifecycleEvent upEvent = ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null
                : LifecycleEvent.ON_RESUME : LifecycleEvent.ON_START : LifecycleEvent.ON_CREATE;
        ItemProvider observer = this.observer;
        if (lifecycleEvent == upEvent) {
            providers.add(observer);
            onChanged.run();
            return;
        }
        if (lifecycleEvent == LifecycleEvent.ON_DESTROY) {
            registry.unregister(observer);
            return;
        }
        // Event that takes the lifecycle down out of the target state.
        int ordinal1 = state.ordinal();
        LifecycleEvent downEvent = ordinal1 != 2 ? ordinal1 != 3 ? ordinal1 != 4 ? null
                : LifecycleEvent.ON_PAUSE : LifecycleEvent.ON_STOP : LifecycleEvent.ON_DESTROY;
        if (lifecycleEvent == downEvent) {
            providers.remove(observer);
            onChanged.run();
        }
    }
}
