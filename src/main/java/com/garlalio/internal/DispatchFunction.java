/*
 * A single function object whose behaviour is chosen by kind. Kind 0 renders one element for a
 * collection's string form. Kinds 1 and 2 post an exception to a callback on the holder's
 * executor. Kind 3 builds a one-element list holding a CheckRequest for a context. Any other kind
 * completes a coroutine scope. The second constructor always selects the scope case.
 */
package com.garlalio.internal;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Objects;

public final class DispatchFunction implements Dispatcher2 {
    public final int kind;
    public final Object target;

    public DispatchFunction(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    public DispatchFunction(final CoroutineScope2 scope, final ScopeContext scopeContext) {
        kind = 4;
        target = scope;
    }

    @Override
    public final Object invoke(final Object o) {
        switch (kind) {
            case 0: {
                // The identity check prints a placeholder when the collection contains itself,
                // avoiding endless recursion in toString.
                return (java.util.Collection)target == o ? "(this Collection)" : String.valueOf(o);
            }
            case 1: {
                final FormattedException credentialExceptionBase = (FormattedException)o;
                // Fails on a null exception before anything is posted to the executor.
                Objects.requireNonNull(credentialExceptionBase);
                ((CallbackHost)target).getExecutor().execute(new ResultDelivery(((CallbackHost)target).getCallback(), credentialExceptionBase, 1));
                // Delivery happens later on the executor; this returns at once.
                return UnitResult.INSTANCE;
            }
            case 2: {
                final FormattedException credentialExceptionBase2 = (FormattedException)o;
                Objects.requireNonNull(credentialExceptionBase2);
                ((GetCredentialHandler)target).getExecutor().execute(new ResultDelivery(((GetCredentialHandler)target).getCallback(), credentialExceptionBase2, 1));
                return UnitResult.INSTANCE;
            }
            case 3: {
                final DataStoreHolder holder = (DataStoreHolder)target;
                final Context context = (Context)o;
                final String storeName = holder.storeName;
                final LinkedHashSet registry = RegisteredSet.registry;
                // The registry set feeds the request parameters and is also passed again as the
                // flags argument below.
                final RequestParams params = new RequestParams(registry, null, 2);
                final RetryPolicy retryPolicy = new RetryPolicy(3, null);
                final LinkedHashSet flags = RegisteredSet.registry;
                return java.util.Collections.singletonList(new CheckRequest(context, storeName, flags, params, retryPolicy));
            }
            default: {
                ((CoroutineScope2)target).complete(null);
                return UnitResult.INSTANCE;
            }
        }
    }
}
