package com.garlalio.internal;

import androidx.lifecycle.LiveData;

/** An observer of a LiveData, and whether it takes values now. */
public abstract class ObserverEntry {
    public final LiveData<?> source;
    public final ResultCallback4 observer;

    public ObserverEntry(LiveData<?> source, ResultCallback4 observer) {
        this.source = source;
        this.observer = observer;
    }

    public abstract boolean isEnabled();
}
