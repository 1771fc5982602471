package com.garlalio.internal;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

/**
 * Host to which menu providers can be added and from which they can be removed.
 */
public interface MenuProviderHost {
    void addMenuProvider(@NonNull MenuProvider provider);
    void removeMenuProvider(@NonNull MenuProvider provider);
}
