package com.garlalio.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Holds a TaskCompletionSource; complete never calls into it.
 */
public final class CompletionListener implements Completable {
    public final TaskCompletionSource source;

    public CompletionListener(TaskCompletionSource source) {
        this.source = source;
    }

    @Override
    public final void complete() {
        // only checks that the source is set
        source.getClass();
    }
}
