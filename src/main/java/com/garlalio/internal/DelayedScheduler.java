/*
 * Declares a hook that schedules a FutureHolder and returns its ScheduledFuture.
 */
package com.garlalio.internal;

import java.util.concurrent.ScheduledFuture;

public interface DelayedScheduler {
    ScheduledFuture schedule(FutureHolder task);
}
