package com.garlalio.internal;

/** Suspending catalog load; SuspendContinuation7 is its frame and re-enters load on resume. */
public interface CatalogLoader {
    Object load(Object arg, Continuation2 continuation);
}
