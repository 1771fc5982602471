package com.garlalio.internal;

/**
 * Exposes the lifecycle of its owner.
 */
public interface LifecycleProvider {
    /**
     * Callers receive the lifecycle as a TransitionListener.
     */
    TransitionListener getLifecycle();
}
