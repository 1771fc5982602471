/*
 * Extends LifecycleProvider with access to a StateRegistry for saved state.
 */
package com.garlalio.internal;

public interface SavedStateOwner extends LifecycleProvider {
    StateRegistry getSavedStateRegistry();
}
