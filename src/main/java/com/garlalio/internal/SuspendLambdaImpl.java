/*
 * Base for suspend lambdas that stores the parameter count returned by getArity. toString renders
 * the lambda with LambdaRenderer when there is no completion, and uses the inherited form
 * otherwise.
 */
package com.garlalio.internal;

public abstract class SuspendLambdaImpl extends SuspendableContinuation implements ArityFunction {
    private final int arity;

    public SuspendLambdaImpl(int arity, Continuation2 completion) {
        super(completion);
        this.arity = arity;

    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        if (getCompletion() == null) {
            return LambdaRenderer.render(this);
        } else {
            return super.toString();
        }
    }


}
