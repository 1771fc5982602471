package com.garlalio.internal;

/** Marks a holder that queues pending task work (see {@link TaskQueue}). */
public interface TaskSource {
}
