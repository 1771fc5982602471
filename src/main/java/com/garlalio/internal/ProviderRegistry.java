package com.garlalio.internal;

import androidx.core.view.MenuProvider;

import java.util.concurrent.CopyOnWriteArrayList;

/** The menu providers that are shown now, and the callback that rebuilds the menu when they change. */
public final class ProviderRegistry {
    public final Runnable onChanged;
    public final CopyOnWriteArrayList<MenuProvider> providers = new CopyOnWriteArrayList<>();

    public ProviderRegistry(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public final void unregister(MenuProvider provider) {
        providers.remove(provider);
        onChanged.run();
    }
}
