package com.garlalio.internal;

/** A function that takes no arguments. */
public interface FunctionZero extends FunctionType {
  /**
   * Called with no arguments; the result is typed only as Object.
   */
  Object invoke();
}
