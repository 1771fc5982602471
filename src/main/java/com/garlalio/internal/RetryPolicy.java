package com.garlalio.internal;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * migrate of a CheckRequest: the store's data (a map keyed by name) plus every entry of the
 * SharedPreferences file whose key the data does not hold yet.
 */
public final class RetryPolicy extends SuspendLambdaImpl implements FunctionThree {
    public SharedPreferences source;
    public Map currentData;

    public RetryPolicy(int arity, Continuation2 completion) {
        super(arity, completion);
    }

    @Override
    public Object invoke(Object source, Object currentData, Object continuation) {
        RetryPolicy call = new RetryPolicy(3, (Continuation2) continuation);
        call.source = (SharedPreferences) source;
        call.currentData = (Map) currentData;
        return call.invokeSuspend(UnitResult.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ObjectEquality.throwOnFailure(result);
        Map migrated = new LinkedHashMap(currentData);
        for (Map.Entry entry : source.getAll().entrySet()) {
            migrated.putIfAbsent(entry.getKey(), entry.getValue());
        }
        return migrated;
    }
}
