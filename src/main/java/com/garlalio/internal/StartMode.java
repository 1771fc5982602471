package com.garlalio.internal;

/** How a coroutine starts. */
public enum StartMode {
    /** Dispatched at once to its dispatcher, and cancellable before it runs. */
    DEFAULT
}
