package com.garlalio.internal;

/**
 * Two-argument callback; both values arrive as untyped Object references.
 */
public interface PairConsumer {
  void accept(Object first, Object second);
}
