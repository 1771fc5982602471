/*
 * Holds continuation state for JdkSequence.collect. On resume it stores the result, sets the sign
 * bit of label and re-enters collect with itself.
 */
package com.garlalio.internal;

import java.util.Iterator;

public final class SuspendState extends SuspendableContinuation {
  public Object result;
  public int label;
  public Iterator iterator;

  public SuspendState(Continuation2 completion) {
    super(completion);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= Integer.MIN_VALUE;
    return JdkSequence.collect(null, this);
  }
}
