/*
 * Continuation state for a suspend call: invokeSuspend saves the result, sets label's top bit and
 * re-enters AppLauncher.launch with this object.
 */
package com.garlalio.internal;

import java.io.Serializable;
import java.util.Iterator;

public final class IteratorContinuation extends SuspendableContinuation {
  public Object result;
  public Serializable collection;
  public Iterator iterator;
  public int label;

  public IteratorContinuation(Continuation2 completion) {
    super(completion);
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    this.label |= Integer.MIN_VALUE;
    return AppLauncher.launch(null, null, this);
  }
}
