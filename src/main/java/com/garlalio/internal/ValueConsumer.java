/*
 * Callback interface taking one untyped value and returning nothing.
 */
package com.garlalio.internal;

public interface ValueConsumer {
  void accept(Object value);
}
