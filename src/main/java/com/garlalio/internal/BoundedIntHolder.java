/*
 * An Android LruCache of objects whose maximum size is passed to the constructor.
 */
package com.garlalio.internal;

public final class BoundedIntHolder extends android.util.LruCache<Object, Object> {
  public BoundedIntHolder(int n) {
    super(n);
  }
}
