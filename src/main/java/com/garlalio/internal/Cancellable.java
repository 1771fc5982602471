/*
 * Declares a single cancel method for work that can be stopped.
 */
package com.garlalio.internal;

public interface Cancellable {

  void cancel();
}
