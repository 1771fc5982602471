package com.garlalio.internal;

/**
 * Implemented by anything that can hand out its ViewModelContainer.
 */
public interface ViewModelStoreHolder {
    ViewModelContainer getViewModelStore();
}
