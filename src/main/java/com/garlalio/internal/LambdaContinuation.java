/*
 * Runs a two-argument block once as a coroutine step. At label 0 it invokes block with receiver
 * and this continuation; at label 1 it returns the resumed result; any later resume throws. Each
 * stage first calls throwOnFailure on the incoming result.
 */
package com.garlalio.internal;

public final class LambdaContinuation extends RestrictedCoroutine {

  public final BinaryInvoker block;

  public final Continuation2 receiver;

  public int label;

  public LambdaContinuation(
      Continuation2 completion, Continuation2 receiver, BinaryInvoker block) {
    super(completion);
    this.block = block;
    this.receiver = receiver;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    switch (label) {
      case 0:
        label = 1;
        ObjectEquality.throwOnFailure(result);
        BrowserHelper.checkFunctionArity(2, block);
        return block.invoke(receiver, this);
      case 1:
        label = 2;
        ObjectEquality.throwOnFailure(result);
        return result;
      default:
        ErrorThrower.throwIllegalState("This coroutine had already completed");
        return null;
    }
  }
}
