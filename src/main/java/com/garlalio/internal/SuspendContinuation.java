/*
 * Continuation for a SessionController suspend call: invokeSuspend stores the result, sets label's
 * top bit and calls owner.execute again with this continuation.
 */
package com.garlalio.internal;

public final class SuspendContinuation extends SuspendableContinuation {
  public boolean flag;
  public final SessionController owner;
  public int label;
  public CompletableCallback session;
  public Object result;

  public SuspendContinuation(SessionController owner, Continuation2 continuation) {
    super(continuation);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    this.label |= Integer.MIN_VALUE;
    return owner.execute(null, this);
  }
}
