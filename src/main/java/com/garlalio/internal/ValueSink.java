package com.garlalio.internal;

/** Sink a Closeable2 call keeps across a suspension (DelegatingContinuation.savedSink). */
public interface ValueSink {
}
