package com.garlalio.internal;

import java.util.Map;
import java.util.Set;

/**
 * shouldRunMigration of a CheckRequest: true for the all-keys set (RegisteredSet.registry), else
 * while some of the keys is not yet in the store's data (a map keyed by name).
 */
public final class RequestParams extends SuspendLambdaImpl implements BinaryInvoker {
    public final Set keysToMigrate;
    public Object currentData;

    public RequestParams(Set keysToMigrate, Continuation2 completion, int arity) {
        super(arity, completion);
        this.keysToMigrate = keysToMigrate;
    }

    @Override
    public Continuation2 create(Object value, Continuation2 completion) {
        RequestParams call = new RequestParams(keysToMigrate, completion, 2);
        call.currentData = value;
        return call;
    }

    @Override
    public Object invoke(Object currentData, Object continuation) {
        return ((RequestParams) create(currentData, (Continuation2) continuation)).invokeSuspend(UnitResult.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ObjectEquality.throwOnFailure(result);
        return keysToMigrate == RegisteredSet.registry || !((Map) currentData).keySet().containsAll(keysToMigrate);
    }
}
