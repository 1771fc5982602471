package com.garlalio.internal;

import java.util.concurrent.Callable;

/** The work of a BackgroundTask2, run off the main thread by its CallbackFutureTask. */
public interface ResultListenerTask extends Callable {
}
