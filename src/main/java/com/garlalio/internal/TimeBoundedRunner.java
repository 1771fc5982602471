package com.garlalio.internal;

public final class TimeBoundedRunner {
    public LifecycleState deadline;
    public EventHandler delegate;

    public final void runWithDeadline(LifecycleProvider resource, LifecycleEvent event) {
        LifecycleState now = event.now();
        LifecycleState lifecycleState = this.deadline;
        // Hold the lower of both states while the handler runs, then take the event's state.
        this.deadline = now.compareTo(lifecycleState) < 0 ? now : lifecycleState;
        this.delegate.handle(resource, event);
        // This restore runs only if handle returns normally; if it throws, deadline keeps the
        // lower state.
        this.deadline = now;
    }
}
