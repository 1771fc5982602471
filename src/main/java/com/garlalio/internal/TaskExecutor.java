/*
 * Marker interface adding nothing to Executor; implementations supply execute(Runnable).
 */
package com.garlalio.internal;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {
}
