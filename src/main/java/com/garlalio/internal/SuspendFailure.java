package com.garlalio.internal;

import java.util.concurrent.CancellationException;

/** Thrown by a collector to stop its flow early; owner is the collector that threw it. */
public final class SuspendFailure extends CancellationException {
    public final transient Object owner;

    public SuspendFailure(Object owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }
}
