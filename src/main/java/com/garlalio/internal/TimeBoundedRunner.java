package com.garlalio.internal;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class TimeBoundedRunner {
    public Lifecycle.State deadline;
    public LifecycleEventObserver delegate;

    public final void runWithDeadline(LifecycleOwner resource, Lifecycle.Event event) {
        Lifecycle.State now = event.getTargetState();
        Lifecycle.State lifecycleState = this.deadline;
        // Hold the lower of both states while the handler runs, then take the event's state.
        this.deadline = now.compareTo(lifecycleState) < 0 ? now : lifecycleState;
        this.delegate.onStateChanged(resource, event);
        // This restore runs only if handle returns normally; if it throws, deadline keeps the
        // lower state.
        this.deadline = now;
    }
}
