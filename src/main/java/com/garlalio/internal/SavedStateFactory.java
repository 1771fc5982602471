package com.garlalio.internal;

/**
 * A model factory whose models keep saved state: it holds its owner's lifecycle and saved-state
 * registry, so a model found again in the store is re-attached to them (EncryptedAccountStore.get).
 */
public abstract class SavedStateFactory implements ModelFactory {
    public final TransitionListener lifecycle;
    public final StateRegistry stateRegistry;

    protected SavedStateFactory(SavedStateOwner owner) {
        this.lifecycle = owner.getLifecycle();
        this.stateRegistry = owner.getSavedStateRegistry();
    }
}
