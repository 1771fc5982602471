/*
 * Coroutine continuation that runs a two-argument block once, passing the scope and itself as
 * arguments. state 0 means not started, 1 means the block was invoked and one more resume is
 * allowed, and 2 means done. A resume in any other state throws an illegal-state error.
 */
package com.garlalio.internal;

public final class SuspendInvoker extends SuspendableContinuation {
    public int state;
    public final BinaryInvoker block;
    public final Cancellable scope;

    public SuspendInvoker(Continuation2 completion, CoroutineContext coroutineContext, BinaryInvoker block, Cancellable scope) {
        super(completion, coroutineContext);
        this.block = block;
        this.scope = scope;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // On the first resume, any incoming obj goes through throwOnFailure and the block's arity
        // is checked. Whatever the block returns is then returned directly.
        if (this.state == 0) {
            this.state = 1;
            ObjectEquality.throwOnFailure(obj);
            BinaryInvoker binaryInvoker = this.block;
            binaryInvoker.getClass();
            BrowserHelper.checkFunctionArity(2, binaryInvoker);
            return binaryInvoker.invoke(this.scope, this);
        }
        if (this.state != 1) {
            ErrorThrower.throwIllegalState("This coroutine had already completed");
            return null;
        }
        // On the second resume, the obj passed in becomes the result after going through
        // throwOnFailure.
        this.state = 2;
        ObjectEquality.throwOnFailure(obj);
        return obj;
    }
}
