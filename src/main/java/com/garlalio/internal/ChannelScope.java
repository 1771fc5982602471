package com.garlalio.internal;

import java.util.concurrent.CancellationException;

/** A channel: its sending side, and cancel, which closes it and drops what it still holds. */
public interface ChannelScope extends SendScope {
    void cancel(CancellationException cause);
}
