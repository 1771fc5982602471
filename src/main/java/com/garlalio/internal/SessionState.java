/*
 * Holds a session's source store, last error and active flag.
 */
package com.garlalio.internal;

public final class SessionState {
  public final Source store;
  public CoroutineKeys lastError = null;
  public boolean active;

  public SessionState(Source store) {
    this.store = store;
  }
}
