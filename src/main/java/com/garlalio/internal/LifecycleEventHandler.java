/*
 * Lifecycle observer that keeps one menu provider in a registry's provider list only while the
 * lifecycle is at or above a target state. It adds the provider on the event that enters the state
 * and removes it on the event that leaves it, running the registry's change callback after each.
 * ON_DESTROY unregisters the provider from the registry entirely.
 */
package com.garlalio.internal;

import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.CopyOnWriteArrayList;

public final class LifecycleEventHandler implements LifecycleEventObserver {
    public final ProviderRegistry registry;
    public final Lifecycle.State state;
    public final MenuProvider observer;

    public LifecycleEventHandler(ProviderRegistry registry, Lifecycle.State state, MenuProvider observer) {
        this.registry = registry;
        this.state = state;
        this.observer = observer;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleProvider, Lifecycle.Event lifecycleEvent) {
        ProviderRegistry registry = this.registry;
        Runnable onChanged = registry.onChanged;
        CopyOnWriteArrayList providers = registry.providers;
        Lifecycle.State state = this.state;
        // Event that brings the lifecycle up into the target state.
        int ordinal = state.ordinal();
        // Lifecycle.State ordinals run DESTROYED 0, INITIALIZED 1, CREATED 2, STARTED 3, RESUMED
        // 4. So CREATED maps to ON_CREATE, STARTED to ON_START and RESUMED to ON_RESUME, and other
        // states give null, which matches no event.
        Lifecycle.Event upEvent = ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null
                : Lifecycle.Event.ON_RESUME : Lifecycle.Event.ON_START : Lifecycle.Event.ON_CREATE;
        MenuProvider observer = this.observer;
        if (lifecycleEvent == upEvent) {
            providers.add(observer);
            onChanged.run();
            return;
        }
        // ON_DESTROY is checked before the down event. So for a CREATED target, the down branch
        // never sees its ON_DESTROY, and unregister handles it instead.
        if (lifecycleEvent == Lifecycle.Event.ON_DESTROY) {
            registry.unregister(observer);
            return;
        }
        // Event that takes the lifecycle down out of the target state.
        int ordinal1 = state.ordinal();
        // Mirror of the up mapping: STARTED leaves on ON_STOP and RESUMED on ON_PAUSE.
        Lifecycle.Event downEvent = ordinal1 != 2 ? ordinal1 != 3 ? ordinal1 != 4 ? null
                : Lifecycle.Event.ON_PAUSE : Lifecycle.Event.ON_STOP : Lifecycle.Event.ON_DESTROY;
        if (lifecycleEvent == downEvent) {
            providers.remove(observer);
            onChanged.run();
        }
    }
}
