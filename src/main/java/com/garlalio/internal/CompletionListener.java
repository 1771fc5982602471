package com.garlalio.internal;

/**
 * Holds a CompletionSource; execute never calls into it.
 */
public final class CompletionListener implements Completable {
    public final CompletionSource source;

    public CompletionListener(CompletionSource source) {
        this.source = source;
    }

    @Override
    public final void execute() {
        // only checks that the source is set
        source.getClass();
    }
}
