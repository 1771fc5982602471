package com.garlalio.internal;

/** A view model: kept in a ModelStore under its key, cleared when replaced or when the store goes. */
public abstract class StoredModel {
    /** Releases what the model holds; called once, when the store drops it. */
    protected void onCleared() {
    }

    public final void clear() {
        onCleared();
    }
}
