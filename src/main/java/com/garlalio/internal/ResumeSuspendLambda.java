/*
 * Suspend lambda with no work of its own. invokeSuspend rethrows a failed result through
 * throwOnFailure and otherwise returns UnitResult.INSTANCE.
 */
package com.garlalio.internal;

/**
 * Suspend lambda with an empty body that completes with Unit.
 */
public final class ResumeSuspendLambda extends SuspendLambdaImpl implements BinaryInvoker {
    public ResumeSuspendLambda(int i, Continuation2 continuation2) {
        super(i, continuation2);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        ObjectEquality.throwOnFailure(obj);
        return UnitResult.INSTANCE;
    }

    @Override
    public Continuation2 create(Object obj, Continuation2 continuation2) {
        // The receiver argument is ignored and only the continuation is kept.
        return new ResumeSuspendLambda(2, continuation2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // The first argument must be a Holder, or the cast throws. The fresh instance then runs
        // immediately with Unit as its input.
        ResumeSuspendLambda create = (ResumeSuspendLambda) create((Holder) obj, (Continuation2) obj2);
        UnitResult unit = UnitResult.INSTANCE;
        create.invokeSuspend(unit);
        return unit;
    }
}
