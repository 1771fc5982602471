package com.garlalio.internal;

public abstract class CoroutineDispatchers {
    /**
     * Created once, when this class initializes.
     */
    public static final ExecutorDispatcher DEFAULT = new ExecutorDispatcher(DispatcherConfig.newPool("DefaultDispatcher", DispatcherConfig.LIMIT));
    /** For blocking I/O. */
    public static final ExecutorDispatcher IO = new ExecutorDispatcher(DispatcherConfig.newPool("IO", DispatcherConfig.IO_LIMIT));

    // Forces DispatcherConfig to be initialized along with this class.
    static {
        int limit = DispatcherConfig.LIMIT;
    }
}
