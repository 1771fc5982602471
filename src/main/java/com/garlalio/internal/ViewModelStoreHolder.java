package com.garlalio.internal;

/**
 * Implemented by anything that can hand out its ModelStore.
 */
public interface ViewModelStoreHolder {
    ModelStore getViewModelStore();
}
