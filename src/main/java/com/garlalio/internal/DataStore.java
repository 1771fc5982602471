package com.garlalio.internal;

/** A stored value: updateData runs transform on it and stores the result; getData reads it. */
public interface DataStore {
    Object updateData(SuspendFunction transform, Continuation2 continuation);

    DataFlow getData();
}
