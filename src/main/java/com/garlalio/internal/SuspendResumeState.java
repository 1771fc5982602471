/*
 * A continuation frame holding the saved locals of SuspendableOwner.runSuspend. On resume it
 * records the result, sets the sign bit of suspendBits, and re-runs runSuspend with a null first
 * argument and this frame. It then returns COROUTINE_SUSPENDED regardless of what runSuspend
 * produced.
 */
package com.garlalio.internal;

public final class SuspendResumeState extends SuspendableContinuation {
  public SuspendableOwner owner;
  public TokenHandle token;
  public ResumeStep step;
  public ResponseScope response;
  public Object stateE;
  public Object resultF;
  public int suspendBits;
  public final SuspendableOwner host;

  public SuspendResumeState(SuspendableOwner suspendableOwner, Continuation2 continuation2) {
    super(continuation2);
    this.host = suspendableOwner;
  }

  @Override
  public final Object invokeSuspend(Object object) {
    this.resultF = object;
    this.suspendBits |= Integer.MIN_VALUE;
    this.host.runSuspend(null, this);
    return CoroutineSuspendMarker.COROUTINE_SUSPENDED;
  }
}
