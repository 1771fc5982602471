package com.garlalio.internal;

/** A callback that an {@link ActivityHost} keeps under a request code. */
public interface HostCallback {
}
