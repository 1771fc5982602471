/*
 * Base for restricted coroutine lambdas whose arity is fixed at two; toString uses LambdaRenderer
 * only while no completion is set.
 */
package com.garlalio.internal;

public abstract class AbstractLambda extends RestrictedCoroutine implements ArityFunction {
    public final int arity;

    public AbstractLambda(Continuation2 completion) {
        super(completion);
        this.arity = 2;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        // With a completion present, the inherited coroutine text is used instead.
        if (getCompletion() == null) {
            String rendered = LambdaRenderer.render(this);
            return rendered;
        }
        return super.toString();
    }
}
