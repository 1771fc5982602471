/*
 * Computes a value once, on first use, with double-checked locking. value holds the
 * ObjectChecks.typeSix sentinel until the initializer has run, and reads after that skip the lock.
 * toString shows the value only once it has been initialized.
 */
package com.garlalio.internal;

import java.io.Serializable;

public final class SynchronizedLazy implements ValueProvider, Serializable {
  public NoArgFunction initializer;
  public volatile Object value;
  public final Object lock;

  public final Object getValue() {
    Object object = this.value;
    ObjectChecks Un = ObjectChecks.typeSix;
    if (object != Un) {
      return object;
    }
    Object object2;
    synchronized (this.lock) {
      object2 = this.value;
      if (object2 == Un) {
        NoArgFunction noArgFunction = this.initializer;
        noArgFunction.getClass();
        // If invoke throws, value stays the sentinel and initializer is kept, so the next getValue
        // tries again.
        object2 = noArgFunction.invoke();
        this.value = object2;
        // Dropped so that whatever it references can be collected, since it is read only while
        // value is still the sentinel.
        this.initializer = null;
      }
    }
    return object2;
  }

  @Override
  public final String toString() {
    Object object2 = this.value;
    ObjectChecks Un = ObjectChecks.typeSix;
    if (object2 != Un) {
      return String.valueOf(this.getValue());
    }
    return "Lazy value not initialized yet.";
  }

  public SynchronizedLazy(NoArgFunction noArgFunction) {
    noArgFunction.getClass();
    this.initializer = noArgFunction;
    this.value = ObjectChecks.typeSix;
    this.lock = this;
  }
}
