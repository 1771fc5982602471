package com.garlalio.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * A scheduled executor split in two: pool only keeps the time, and each task that comes due runs
 * on executor.
 */
public final class SchedulerHolder {
    public final ExecutorService executor;
    public final ScheduledExecutorService pool;

    public SchedulerHolder(ExecutorService executor, ScheduledExecutorService pool) {
        this.executor = executor;
        this.pool = pool;
    }
}
