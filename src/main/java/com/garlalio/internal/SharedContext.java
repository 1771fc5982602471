/*
 * Lazily creates one process-wide SharedContext that holds a HandlerThreadPool. getInstance uses
 * double-checked locking on the volatile field, so racing threads still build only one instance.
 */
package com.garlalio.internal;

public final class SharedContext {

  public static SharedContext getInstance() {
    if (instance != null) {
      return instance;
    }
    synchronized (SharedContext.class) {
      if (instance == null) {
        instance = new SharedContext();
      }
      return instance;
    }
  }

  public static volatile SharedContext instance;


  public SharedContext() {}

  public final HandlerThreadPool callbacks = new HandlerThreadPool();
}
