package com.garlalio.internal;

/** One of the two contracts that {@link LifecycleCallbacks} combines; it declares no members. */
public interface ClearKeySerializationService {
}
