/*
 * Continuation passed to AndroidUtil.awaitSuspend, holding scope, manager, the resume result and
 * label bits in fields. invokeSuspend records the result, sets the top bit of labels and calls
 * awaitSuspend again with itself.
 */
package com.garlalio.internal;

public final class SuspendingContinuation extends SuspendableContinuation {
   public int labels;
   public ValueHolder4 scope;
   public ContinuationManager manager;
   public Object result;

   public SuspendingContinuation(Continuation2 completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // OR with Integer.MIN_VALUE sets only the top bit, so labels 1 becomes 0x80000001 and the
      // low bits stay unchanged.
      this.labels |= Integer.MIN_VALUE;
      return AndroidUtil.awaitSuspend((SuspendFunction) null, this);
   }
}
