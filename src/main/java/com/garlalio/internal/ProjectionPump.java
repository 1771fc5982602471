/*
 * Posts its poll task to the handler on construction; close marks the pump closed and removes the
 * task, after which isReady always reports false.
 */
package com.garlalio.internal;

import android.os.Handler;

import com.garlalio.duo.api.ProjectionEngine;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

public final class ProjectionPump implements AutoCloseable {
  public final BooleanSupplier readyCheck;
  public final Handler handler;
  public final Executor executor;
  public final ProjectionEngine engine;
  /**
   * volatile so a close on one thread is seen by isReady calls on others.
   */
  public volatile boolean closed;
  /**
   * Initialized before the constructor body runs, so the post there never gets null.
   */
  public final ActionListener2 pollTask = new ActionListener2(this, 5);

  public ProjectionPump(
      Handler handler, Executor executor, ProjectionEngine engine, BooleanSupplier readyCheck) {
    this.handler = handler;
    this.executor = executor;
    this.engine = engine;
    this.readyCheck = readyCheck;
    handler.post(pollTask);
  }

  @Override
  public void close() {
    closed = true;
    handler.removeCallbacks(pollTask);
  }

  public boolean isReady() {
    return !closed && readyCheck.getAsBoolean();
  }
}
