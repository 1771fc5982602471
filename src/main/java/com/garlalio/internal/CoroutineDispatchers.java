package com.garlalio.internal;

public abstract class CoroutineDispatchers {
    /**
     * Read once from the scheduling class when this class initializes.
     */
    public static final kotlinx.coroutines.scheduling.b DEFAULT = kotlinx.coroutines.scheduling.b.d;

    // Forces DispatcherConfig to be initialized along with this class.
    static {
        int limit = DispatcherConfig.LIMIT;
    }
}
