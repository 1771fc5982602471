package com.garlalio.internal;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedSchedule implements DelayedScheduler {
    public final int kind;
    public final SchedulerHolder scheduler;
    public final Object task;
    public final long delay;
    public final TimeUnit unit;

    public DelayedSchedule(SchedulerHolder scheduler, Object task, long delay, TimeUnit unit, int kind) {
        this.kind = kind;
        this.scheduler = scheduler;
        this.task = task;
        this.delay = delay;
        this.unit = unit;
    }

    @Override
    public final ScheduledFuture schedule(FutureHolder future) {
        return switch (this.kind) {
            case 0 ->
                    this.scheduler.pool.schedule(new ScheduledRunnable(this.scheduler, (Runnable) this.task, future, 1), this.delay, this.unit);
            default ->
                    this.scheduler.pool.schedule(new ScheduledCallable(this.scheduler, (Callable) this.task, future), this.delay, this.unit);
        };
    }
}
