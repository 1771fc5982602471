/*
 * Handles tasks rejected by a ThreadPoolExecutor by only incrementing the runtime's droppedCount;
 * the task is neither run nor rethrown as an error.
 */
package com.garlalio.internal;

import com.garlalio.youtube.DirectSteeringRuntime;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class RejectionCounter implements RejectedExecutionHandler {
  public final DirectSteeringRuntime runtime;

  @Override
  public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
    this.runtime.droppedCount.incrementAndGet();
  }

  public RejectionCounter(DirectSteeringRuntime directSteeringRuntime) {
    this.runtime = directSteeringRuntime;
  }
}
