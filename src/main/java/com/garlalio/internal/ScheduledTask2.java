/*
 * Deferred periodic scheduling: captures a command, initial delay, period and unit, and on
 * schedule submits a ScheduledRunnable wrapper to the holder's pool. kind 0 uses fixed rate; any
 * other kind uses fixed delay.
 */
package com.garlalio.internal;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledTask2 implements DelayedScheduler {
    public final int kind;
    public final long period;
    public final SchedulerHolder executor;
    public final Runnable command;
    public final long initialDelay;
    public final TimeUnit unit;

    public ScheduledTask2(SchedulerHolder executorService, Runnable command, long initialDelay, long period, TimeUnit timeUnit, int kind) {
        this.kind = kind;
        this.executor = executorService;
        this.command = command;
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = timeUnit;
    }

    @Override
    public final ScheduledFuture schedule(FutureHolder adapter) {
        switch (this.kind) {
            case 0:
                SchedulerHolder executor = this.executor;
                // Fixed rate times each start from the first, e.g. delay 1 and period 5 seconds
                // start near 1, 6 and 11 s.
                return executor.pool.scheduleAtFixedRate(new ScheduledRunnable(executor, this.command, adapter, 0), this.initialDelay, this.period, this.unit);
            default:
                SchedulerHolder executor2 = this.executor;
                // Fixed delay counts the period from each finish, so slow runs push later ones
                // back.
                return executor2.pool.scheduleWithFixedDelay(new ScheduledRunnable(executor2, this.command, adapter, 2), this.initialDelay, this.period, this.unit);
        }
    }
}
