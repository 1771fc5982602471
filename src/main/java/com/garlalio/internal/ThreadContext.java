/*
 * An ActionRequest whose getThread returns the thread given at construction.
 */
package com.garlalio.internal;

public final class ThreadContext extends ActionRequest {
  public final Thread thread;

  public ThreadContext(Thread thread) {
    this.thread = thread;
  }

  @Override
  public final Thread getThread() {
    return thread;
  }
}
