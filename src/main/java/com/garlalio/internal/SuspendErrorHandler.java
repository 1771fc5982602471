package com.garlalio.internal;

/** A flow's error handler: runs on the collector with the failure that ended the upstream flow. */
public interface SuspendErrorHandler {
    void handle(ErrorScope scope, Throwable cause);
}
